/*
 * Holds the shared state of one form field for a JavaFX view: id, label and texts, flags such as
 * required, masked and editable, and observable properties for the value, disabled and visible
 * state that a view can bind to. Subclasses pick the value type and its starting value through
 * createDefaultValue. Each with method mutates this instance and returns it cast to SELF, so
 * settings chain in one expression. A subclass's cloneField, as in GasMeterReadingField, passes a
 * fresh instance to initSuperclassFields to carry these base settings across.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

import net.synedra.validatorfx.Check;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Base field class that links the view to the model.
 *
 * <p>{@link Field} is to be sub-classed with different field
 * type implementations.</p>
 *
 * @param <VALUE> the type of the field's value
 * @param <SELF> a type capture needed for the 'with' style setters
 */
public abstract class Field<SELF extends Field,VALUE> {

    private String id;
    private String label;
    private boolean required;
    private String requiredMessage;
    private Optional<String> helpText = Optional.empty();
    private Optional<String> description = Optional.empty();
    /**
     * Replaced wholesale by withValueProperty; the constructor stores createDefaultValue's result
     * here before any with call runs.
     */
    private Property<VALUE> value = new SimpleObjectProperty<>();
    /**
     * Not final, unlike visible, because withDisabledProperty can swap in another property;
     * withDisabled only sets the current one.
     */
    private BooleanProperty disabled = new SimpleBooleanProperty();
    private final BooleanProperty visible = new SimpleBooleanProperty(true);
    private Optional<String> fieldType = Optional.empty();
    /**
     * Defaults to 1; FormTemplateProcessor overwrites it from the template's max-occurrence text.
     */
    private int maxOccurrence = 1;
    /**
     * Empty until withCheck; the consumer receives a ValidatorFX Check.Context when a validator
     * runs it.
     */
    private Optional<Consumer<Check.Context>> check = Optional.empty();
    private Optional<VALUE> defaultValue = Optional.empty();
    private Optional<String> displayOn = Optional.empty();
    private boolean masked;
    /**
     * Defaults to 3 and is only stored and copied here.
     */
    private int maskCharacterCount = 3;
    private boolean requestingFocus;
    private Optional<String> promptText = Optional.empty();
    private boolean editable = true;

    /**
     * Each subclass returns a new instance of itself carrying this field's settings.
     */
    public abstract Field<SELF, VALUE> cloneField();

    public Field(){
        // Runs during construction, before a subclass's own field initialisers, so an override of
        // createDefaultValue can not rely on subclass state.
        value.setValue(createDefaultValue());
    }

    /**
     * Returns null, so the value starts empty unless a subclass overrides this.
     */
    protected VALUE createDefaultValue(){
        return null;
    }

    @SuppressWarnings("unchecked")
    public SELF initSuperclassFields(SELF field){
        // Copies only the settings listed here onto the given field. The value, default value,
        // check and visibility are not copied. The one-argument withRequired leaves the target's
        // required message null. Disabled is copied as a boolean into the target's own property,
        // so the two fields do not share it.
        return (SELF) field
                .withId(getId())
                .withLabel(getLabel())
                .withEditable(isEditable())
                .withRequired(isRequired())
                .withDisplayOn(getDisplayOn())
                .withHelpText(getHelpText())
                .withPromptText(getPromptText())
                .withMasked(isMasked())
                .withMaskCharacterCount(getMaskCharacterCount())
                .withDescription(getDescription())
                .withDisabled(isDisabled())
                .withFieldType(getFieldType())
                .withMaxOccurrence(getMaxOccurrence())
                .withRequestingFocus(isRequestingFocus());
    }
    
    /**
     * Properties
     */

    public final String getId() { return id; }

    public final boolean isRequired(){ return required; }

    public final boolean isEditable(){ return editable; }

    public final Optional<String> getDisplayOn(){ return displayOn; }

    public final String getRequiredMessage() {
        return requiredMessage;
    }

    public final String getLabel(){ return label; }

    public final Optional<String> getHelpText() { return helpText; }

    public final Optional<String> getPromptText(){ return promptText; }

    /**
     * Returns the live property for binding; it is whichever property withValueProperty last
     * installed.
     */
    public final Property<VALUE> valueProperty(){ return value; }

    public final VALUE getValue(){ return value.getValue(); }

    public final boolean isDisabled() { return disabled.get(); }

    public boolean isVisible() {
        return visible.get();
    }

    public final Optional<String> getFieldType() {
        return fieldType;
    }

    public final BooleanProperty disabledProperty() { return disabled; }

    public final BooleanProperty visibleProperty() {
        return visible;
    }

    public final Optional<VALUE> getDefaultValue() {
        return defaultValue;
    }

    public int getMaxOccurrence(){
        return maxOccurrence;
    }

    public final Optional<String> getDescription(){
        return description;
    }

    public final Optional<Consumer<Check.Context>> getCheck() {
        return check;
    }

    public final boolean isMasked(){
        return masked;
    }

    public final int getMaskCharacterCount() {
        return maskCharacterCount;
    }

    public boolean isRequestingFocus() {
        return requestingFocus;
    }

    /**
     * Setters
     */

    public final SELF withDefaultValue(Optional<VALUE> defaultValue) {
        // Every with method casts this to SELF unchecked, which holds only when the subclass names
        // itself as SELF.
        this.defaultValue = defaultValue;
        return (SELF) this;
    }

    public final SELF withDescription(Optional<String> description){
        this.description = description;
        return (SELF) this;
    }

    public SELF withId(String id) {
        this.id = id;
        return (SELF) this;
    }

    public SELF withLabel(String label) {
        this.label = label;
        return (SELF) this;
    }

    public SELF withEditable(boolean editable) {
        this.editable = editable;
        return (SELF) this;
    }

    public SELF withDisplayOn(Optional<String> displayOn) {
        this.displayOn = displayOn;
        return (SELF) this;
    }

    public SELF withRequired(boolean required) {
        // Clears any required message set earlier, since it passes null.
        return withRequired(required, null);
    }

    public SELF withRequired(boolean required, String requiredMessage) {
        this.required = required;
        this.requiredMessage = requiredMessage;
        return (SELF) this;
    }

    public SELF withHelpText(Optional<String> helpText) {
        this.helpText = helpText;
        return (SELF) this;
    }

    public SELF withHelpText(String helpText) {
        // A null argument gives an empty Optional, unlike withDescription(String), which uses
        // Optional.of.
        this.helpText = Optional.ofNullable(helpText);
        return (SELF) this;
    }

    public SELF withPromptText(Optional<String> promptText) {
        this.promptText = promptText;
        return (SELF) this;
    }

    public SELF withPromptText(String promptText) {
        this.promptText = Optional.ofNullable(promptText);
        return (SELF) this;
    }

    public SELF withValueProperty(Property<VALUE> value) {
        // Listeners and bindings attached to the old property stay on it and stop following this
        // field.
        this.value = value;
        return (SELF) this;
    }

    public SELF withValue(VALUE value){
        // Goes through valueProperty, so it writes to whichever property is installed at the time.
        valueProperty().setValue(value);
        return (SELF) this;
    }

    public SELF withDisabledProperty(BooleanProperty disabled) {
        // Installs a different property; a later withDisabled sets this new one.
        this.disabled = disabled;
        return (SELF)this;
    }
    
    public SELF withDisabled(boolean disabled) {
        this.disabled.set(disabled);
        return (SELF)this;
    }

    public SELF withVisible(boolean visible) {
        this.visible.set(visible);
        return (SELF)this;
    }

    public SELF withFieldType(Optional<String> fieldType){
        this.fieldType = fieldType;
        return (SELF) this;
    }

    public SELF withMaxOccurrence(int maxOccurrence) {
        this.maxOccurrence = maxOccurrence;
        return (SELF) this;
    }

    public SELF withMasked(boolean masked){
        this.masked = masked;
        return (SELF) this;
    }

    public SELF withMaskCharacterCount(int maskCharacterCount) {
        this.maskCharacterCount = maskCharacterCount;
        return (SELF) this;
    }

    public SELF withDescription(String shortDescription) {
        // Optional.of throws NullPointerException on null; use the Optional overload for an absent
        // description.
        this.description = Optional.of(shortDescription);
        return (SELF) this;
    }

    public SELF withCheck(Consumer<Check.Context> check) {
        // Optional.of rejects a null check with NullPointerException.
        this.check = Optional.of(check);
        return (SELF) this;
    }

    public SELF withRequestingFocus(boolean requestingFocus) {
        this.requestingFocus = requestingFocus;
        return (SELF) this;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("id", getId())
                .append("label", getLabel())
                .append("required", isRequired())
                .append("editable", isEditable())
                .append("value", getValue())
                .append("disabled", isDisabled())
                .append("visible", isVisible())
                .append("masked", isMasked())
                .append("maxOccurrence", getMaxOccurrence())
                .append("requestingFocus", isRequestingFocus())
                .append("check", getCheck())

                .append("helpText", getHelpText().orElse("<none>"))
                .append("displayOn", getDisplayOn().orElse("<none>"))
                .append("fieldType", getFieldType().orElse("<none>"))
                .append("description", getDescription().orElse("<none>"))
                .build();
    }
}
