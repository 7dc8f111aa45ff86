/*
 * Shows a customer address either as a lookup button with a one-line preview or as an inline
 * address editor, and rebuilds its content whenever the mode property changes. In button mode, the
 * button opens the shell's address dialog and writes the result back only when OK closes it. In
 * editor mode, an editor obtained from the shell is bound both ways to the same address property
 * and follows the validator property. Focus given to the view is passed on to the current mode's
 * button or editor.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import com.dlsc.gemsfx.DialogPane;

import jakarta.inject.Inject;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import net.synedra.validatorfx.Validator;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.view.AddressEditor;

public class AddressView extends VBox {

    /**
     * Injected after construction; the initial button-mode build does not touch it, but the button
     * handler and editor mode do.
     */
    @Inject
    private CrmShell shell;

    /**
     * Each rebuild creates a new button or editor for the current mode and stores it here for
     * focus forwarding.
     */
    private Button button;
    private AddressEditor editor;

    private final ObjectProperty<Mode> mode = new SimpleObjectProperty<>(this, "mode", Mode.BUTTON);

    private final ObjectProperty<SummarizedAddress> address = new SimpleObjectProperty<>(this, "address");
    /**
     * Defaults to a new Validator; the editor binds to this property, so a validator set later
     * also reaches an editor already shown.
     */
    private final ObjectProperty<Validator> validator = new SimpleObjectProperty<>(this, "validator", new Validator());

    public AddressView(){
        getStyleClass().add("address-view");
        setFocusTraversable(false);
        setFillWidth(true);

        // Registered before the first updateView, so later mode changes rebuild the children; the
        // initial call builds the default button mode.
        modeProperty().addListener(it -> updateView());
        updateView();

        // Forwards focus on the container itself to the control the user can actually type into or
        // press.
        focusedProperty().addListener(it -> {
            if (isFocused()){
                if (getMode().equals(Mode.BUTTON)){
                    button.requestFocus();
                } else {
                    editor.requestFocus();
                }
            }
        });
    }

    public final Button getButton(){
        return button;
    }

    public Mode getMode() {
        return mode.get();
    }

    public ObjectProperty<Mode> modeProperty() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode.set(mode);
    }

    public enum Mode {
        BUTTON,
        EDITOR
    }

    private void updateView(){
        // Clearing first leaves only the current mode's nodes, each created anew.
        getChildren().clear();

        if (getMode().equals(Mode.BUTTON)){
            button = new Button("LOOKUP OR ENTER ADDRESS");
            button.getStyleClass().add("lookup-button");
            button.setMaxWidth(Double.MAX_VALUE);
            button.setOnAction(evt -> {
                // An existing address opens the dialog in manual mode with that address; with
                // none, a blank SummarizedAddress is passed and manual stays false.
                boolean manual = false;
                SummarizedAddress address = getAddress();
                if ( address != null) {
                    manual = true;
                } else {
                    address = new SummarizedAddress();
                }

                DialogPane.Dialog<SummarizedAddress> dialog = shell.showAddressDialog("Customer Address", address, manual);
                dialog.setOnClose(buttonType -> {
                    // Any other closing button leaves the current address unchanged.
                    if (buttonType.equals(ButtonType.OK)){
                        setAddress(dialog.getValue());
                    }
                });
            });
            getChildren().add(button);

            Label addressPreviewLabel = new Label();
            addressPreviewLabel.setMaxWidth(Double.MAX_VALUE);
            addressPreviewLabel.getStyleClass().add("preview-label");
            // Shows the flat address. If an address exists but its flat text is blank, it shows a
            // notice. With no address it shows empty text, which hides the label and removes it
            // from layout.
            addressPreviewLabel.textProperty().bind(Bindings.createStringBinding(() -> {
                if ( getAddress() != null){
                    String flatAddress = getAddress().getFlatAddress();
                    if (StringUtils.isNotBlank(flatAddress)) {
                        return flatAddress;
                    } else {
                        return "Address contains no data.";
                    }
                }
                return "";
            }, addressProperty()));

            addressPreviewLabel.visibleProperty().bind(addressPreviewLabel.textProperty().isNotEmpty());
            addressPreviewLabel.managedProperty().bind(addressPreviewLabel.textProperty().isNotEmpty());
            getChildren().add(addressPreviewLabel);
        } else {
            editor = shell.getInstance(AddressEditor.class);
            // Bidirectional, so edits in the editor update this view's address, and an address set
            // from outside appears in the editor.
            editor.addressProperty().bindBidirectional(addressProperty());
            editor.validatorProperty().bind(validator);
            getChildren().add(editor);
        }

    }

    public final ObjectProperty<SummarizedAddress> addressProperty() {
        return address;
    }

    public final void setAddress(SummarizedAddress summarizedAddress){
        addressProperty().set(summarizedAddress);
    }

    public final SummarizedAddress getAddress(){
        return addressProperty().get();
    }

    public void setValidator(Validator validator){
        this.validator.set(validator);
    }

}
