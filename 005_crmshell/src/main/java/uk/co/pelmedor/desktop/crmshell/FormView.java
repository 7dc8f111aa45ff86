/*
 * A JavaFX control that shows a Form model, while FormViewSkin, created by createDefaultSkin, does
 * the drawing. It holds the CrmShell injected at construction, one Wizard, and two observable maps
 * keyed by field id, one for raw values and one for resolved text. Display settings such as
 * masking, help text and label side are exposed as properties that a skin or caller can read or
 * bind. The onCancel and onSubmit callbacks are only stored here and never invoked by this class.
 * setFormData pushes values into the fields of the current form, so setForm must be called first.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.google.gson.JsonObject;

import jakarta.inject.Inject;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.geometry.Side;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FormViewSkin;

public class FormView extends Control {

    private final CrmShell shell;

    /**
     * Live maps returned as they are by their getters, so entries that callers put in are seen by
     * any listener on them; this class never writes to either map.
     */
    private final ObservableMap<String, String> fieldIdToResolvedValueMap = FXCollections.observableHashMap();
    private final ObservableMap<String, Object> fieldIdToRawValueMap = FXCollections.observableHashMap();

    @Inject
    public FormView(CrmShell shell) {
        // Fails with a NullPointerException at construction rather than later when the shell is
        // first used.
        this.shell = Objects.requireNonNull(shell);
        getStyleClass().add("form-view");
        // Keeps the control itself out of Tab focus traversal.
        setFocusTraversable(false);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // JavaFX calls this only when no skin has been set by CSS or setSkin.
        return new FormViewSkin(this);
    }

    /**
     * Starts as false, the default of SimpleBooleanProperty.
     */
    private final BooleanProperty maskSensitiveFields = new SimpleBooleanProperty(this, "maskSensitiveFields");

    public final boolean isMaskSensitiveFields() {
        return maskSensitiveFields.get();
    }

    public final BooleanProperty maskSensitiveFieldsProperty() {
        return maskSensitiveFields;
    }

    public final void setMaskSensitiveFields(boolean maskSensitiveFields) {
        this.maskSensitiveFields.set(maskSensitiveFields);
    }

    /**
     * Defaults to 4.
     */
    private final IntegerProperty maskCharacterCount = new SimpleIntegerProperty(this, "maskCharacterCount", 4);

    public final int getMaskCharacterCount() {
        return maskCharacterCount.get();
    }

    public final IntegerProperty maskCharacterCountProperty() {
        return maskCharacterCount;
    }

    public final void setMaskCharacterCount(int maskCharacterCount) {
        this.maskCharacterCount.set(maskCharacterCount);
    }

    public final ObservableMap<String, Object> getFieldIdToRawValueMap() {
        return fieldIdToRawValueMap;
    }

    public CrmShell getShell() {
        return shell;
    }

    public final ObservableMap<String, String> getFieldIdToResolvedValueMap() {
        return fieldIdToResolvedValueMap;
    }
    /**
     * Created once per view and never replaced.
     */
    private final Wizard wizard = new Wizard();

    public final Wizard getWizard() {
        return wizard;
    }

    /**
     * Help text is shown unless this is turned off.
     */
    private final BooleanProperty showHelpTextForFields =
        new SimpleBooleanProperty(this, "showHelpTextForFields", true);

    public final boolean isShowHelpTextForFields() {
        return showHelpTextForFields.get();
    }

    public final BooleanProperty showHelpTextForFieldsProperty() {
        return showHelpTextForFields;
    }

    public final void setShowHelpTextForFields(boolean showHelpTextForFields) {
        this.showHelpTextForFields.set(showHelpTextForFields);
    }

    /**
     * Defaults to 300.
     */
    private final DoubleProperty helpTextPrefWidth =
        new SimpleDoubleProperty(this, "helpTextPrefWidth", 300);

    public double getHelpTextPrefWidth() {
        return helpTextPrefWidth.get();
    }

    public DoubleProperty helpTextPrefWidthProperty() {
        return helpTextPrefWidth;
    }

    public void setHelpTextPrefWidth(double helpTextPrefWidth) {
        this.helpTextPrefWidth.set(helpTextPrefWidth);
    }

    /**
     * Starts at TOP.
     */
    private final ObjectProperty<Side> fieldLabelPosition = new SimpleObjectProperty<>(this, "fieldLabelPosition", Side.TOP);

    public final ObjectProperty<Side> fieldLabelPositionProperty() {
        return fieldLabelPosition;
    }

    public final void setFieldLabelPosition(Side side) {
        // Only TOP and LEFT get through, so Side.RIGHT, Side.BOTTOM and null all throw, because
        // null is neither of the two allowed sides.
        if (side != Side.TOP && side != Side.LEFT) {
            throw new IllegalArgumentException("invalid label position " + side + ", the form view only supports field label positions TOP and LEFT");
        }
        fieldLabelPositionProperty().set(side);
    }

    public final Side getFieldLabelPosition() {
        return fieldLabelPosition.get();
    }

    private final ObjectProperty<Form> form = new SimpleObjectProperty<>(this, "form");

    public final ObjectProperty<Form> formProperty() {
        return form;
    }

    public final void setForm(Form form) {
        this.form.set(form);
    }

    public final Form getForm() {
        return form.get();
    }

    private final ObjectProperty<Runnable> onCancel = new SimpleObjectProperty<>(this, "onCancel");

    public Runnable getOnCancel() {
        return onCancel.get();
    }

    public ObjectProperty<Runnable> onCancelProperty() {
        return onCancel;
    }

    public void setOnCancel(Runnable onCancel) {
        this.onCancel.set(onCancel);
    }

    private final ObjectProperty<Consumer<JsonObject>> onSubmit = new SimpleObjectProperty<>(this, "onSubmit");

    public final ObjectProperty<Consumer<JsonObject>> onSubmitProperty() {
        return onSubmit;
    }

    public final Consumer<JsonObject> getOnSubmit() {
        return onSubmitProperty().get();
    }

    public final void setOnSubmit(Consumer<JsonObject> onSubmit) {
        onSubmitProperty().set(onSubmit);
    }

    /**
     * Walks every field on every page and section, looking up data by field id. Fields with no
     * entry, or with a null entry, keep their current value, and keys that match no field are
     * ignored. It throws a NullPointerException if no form has been set.
     */
    public void setFormData(Map<String, Object> data) {
        getForm().getPages().stream()
            .flatMap(page -> page.getSections().stream())
            .flatMap(section -> section.getFields().stream())
            .forEach(field -> {
                var value = data.get(field.getId());
                if (value != null) {
                    ((Field) field).withValue(value);
                }
            });
    }
}
