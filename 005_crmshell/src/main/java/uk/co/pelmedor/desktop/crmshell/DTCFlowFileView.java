/*
 * Control for viewing or editing one DTC flow file. Its look is supplied by DTCFlowFileViewSkin,
 * and it holds the shell, a validator, a valid flag, a mode and the file as properties for the
 * skin to use.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import net.synedra.validatorfx.Validator;

import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.DTCFlowFile;
import uk.co.pelmedor.desktop.crmshell.skins.DTCFlowFileViewSkin;

public class DTCFlowFileView extends Control {

    /**
     * One validator per view, handed out through getValidator.
     */
    private final Validator validator = new Validator();

    public enum Mode {
        READ_ONLY, EDIT
    }

    private final CrmShell shell;

    public DTCFlowFileView(CrmShell shell, Mode mode) {
        this.shell = shell;
        getStyleClass().add("dtc-flow-file-view");
        // Going through setMode means the property fires if the mode differs from its READ_ONLY
        // default.
        setMode(mode);
    }

    /**
     * Defaults to READ_ONLY.
     */
    public DTCFlowFileView(CrmShell shell) {
        this(shell, Mode.READ_ONLY);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new DTCFlowFileViewSkin(this);
    }

    public CrmShell getShell() {
        return shell;
    }

    public final Validator getValidator() {
        return validator;
    }

    /**
     * Starts as true. Nothing in this class ties it to the validator, so it changes only through
     * setValid or the property.
     */
    private final BooleanProperty valid = new SimpleBooleanProperty(
            this, "valid", true);

    public final BooleanProperty validProperty() {
        return valid;
    }

    public final boolean isValid() {
        return valid.get();
    }

    public final void setValid(boolean valid) {
        this.valid.set(valid);
    }

    private final ObjectProperty<Mode> mode = new SimpleObjectProperty<>(this, "mode", Mode.READ_ONLY);

    public Mode getMode() {
        return mode.get();
    }

    public ObjectProperty<Mode> modeProperty() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode.set(mode);
    }

    /**
     * Null until a file is set.
     */
    private final ObjectProperty<DTCFlowFile> file = new SimpleObjectProperty<>(this, "file");

    public DTCFlowFile getFile() {
        return file.get();
    }

    public ObjectProperty<DTCFlowFile> fileProperty() {
        return file;
    }

    public void setFile(DTCFlowFile file) {
        this.file.set(file);
    }
}
