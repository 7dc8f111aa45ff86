/*
 * Shared base for payment mandate edit forms. It holds the mandate, its name and its usage mode,
 * and load and save copy these, together with the address settings, between the view and a
 * PaymentMandate. Subclasses build the actual form in createForm, using createNameField and
 * createUsageField. The usage mode is kept twice: usageModeValue is the Value bound to the choice
 * field, and a listener maps that value's id to a MandateUsageMode in the read-only usageMode,
 * which callers read and save writes. Changing showUsageMode or maskSensitiveFields rebuilds the
 * whole form through createForm.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.billing;

import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Side;

import uk.co.pelmedor.crm.payment.management.service.model.MandateUsageMode;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.FormViewWithAddressSection;

public abstract class MandateFormView<T extends PaymentMandate> extends FormViewWithAddressSection {
    private final String title;

    protected MandateFormView(CrmShell shell, String title) {
        super(shell);
        // A null title fails here at construction.
        this.title = Objects.requireNonNull(title, "title can not be null");
        // MandateUsageMode.valueOf resolves only ids that are constant names; every Value created
        // in this class uses a name() as its id, so each choice maps back to a mode.
        usageModeValue.addListener(it -> usageMode.set(MandateUsageMode.valueOf(usageModeValue.get().getId())));
        setShowHelpTextForFields(false);
        setFieldLabelPosition(Side.LEFT);
        // Rebuilding replaces the field objects, but the entered values live in the view's
        // properties, which the new fields bind to again, so edits survive the rebuild.
        InvalidationListener updateFormListener = (it) -> setForm(createForm());
        showUsageModeProperty().addListener(updateFormListener);
        maskSensitiveFieldsProperty().addListener(updateFormListener);
    }

    /**
     * Starts as true, so the usage choice field is shown unless a caller turns it off.
     */
    private final BooleanProperty showUsageMode = new SimpleBooleanProperty(this, "showUsageMode", true);

    public BooleanProperty showUsageModeProperty() {
        return showUsageMode;
    }

    public void setShowUsageMode(boolean showUsageMode) {
        this.showUsageMode.set(showUsageMode);
    }

    public boolean isShowUsageMode() {
        return showUsageMode.get();
    }

    public String getTitle() {
        return title;
    }

    private final ObjectProperty<T> mandate = new SimpleObjectProperty<>(this, "mandate");

    public T getMandate() {
        return mandate.get();
    }

    public ObjectProperty<T> mandateProperty() {
        return mandate;
    }

    public void setMandate(T mandate) {
        this.mandate.set(mandate);
    }

    /**
     * Starts as DEFAULT and is exposed read-only; it changes only through the usageModeValue
     * listener or load.
     */
    private final ReadOnlyObjectWrapper<MandateUsageMode> usageMode = new ReadOnlyObjectWrapper<>(this, "usageMode", MandateUsageMode.DEFAULT);

    public final ReadOnlyObjectProperty<MandateUsageMode> usageModeProperty() {
        return usageMode.getReadOnlyProperty();
    }

    public final MandateUsageMode getUsageMode() {
        return usageMode.get();
    }

    /**
     * Its initial Value has the DEFAULT id, which matches the initial usageMode; its label is the
     * constant name rather than the "Default" option label.
     */
    private final ObjectProperty<Value> usageModeValue = new SimpleObjectProperty<>(this, "usageModeValue",
            Value.create().withId(MandateUsageMode.DEFAULT.name()).withLabel(MandateUsageMode.DEFAULT.name()));

    private final ObjectProperty<String> mandateName = new SimpleObjectProperty<>(this, "mandateName");

    public final ObjectProperty<String> mandateNameProperty() {
        return mandateName;
    }

    public final String getMandateName() {
        return mandateName.get();
    }

    public final void setMandateName(String mandateName) {
        this.mandateName.set(mandateName);
    }

    /**
     * The mandate must not be null. load sets usageModeValue to match the mandate's usage mode,
     * so the choice field shows it, and sets usageMode directly as well.
     */
    public void load(T mandate) {
        setMandate(mandate);
        MandateUsageMode mode = mandate.getUsageMode();
        // When the mandate has no usage mode, the choice field keeps its previous selection, while
        // usageMode is still set to null below.
        if (mode != null) {
            usageModeValue.set(Value.create().withId(mode.name()).withLabel(mode.name()));
        }
        usageMode.set(mode);
        this.mandateName.set(mandate.getMandateName());
        this.setUseContactAddress(mandate.isUseSupplyAddress());
        this.setAddress(mandate.getBillingAddress());
    }

    /**
     * The usage mode comes from usageMode, which follows the choice field through the listener;
     * the address flag and address come from the address section.
     */
    public void save(T mandate) {
        mandate.setUsageMode(this.getUsageMode());
        mandate.setMandateName(this.getMandateName());
        mandate.setUseSupplyAddress(this.isUseContactAddress());
        mandate.setBillingAddress(getAddress());
    }

    protected abstract Form createForm();

    /**
     * The name field is required and asks for focus, so the caret starts here when the form is
     * shown.
     */
    protected Field<?, ?> createNameField() {
        return TextField.create()
                .withId(mandateNameProperty().getName())
                .withLabel("Mandate Name")
                .withRequestingFocus(true)
                .withValueProperty(mandateNameProperty())
                .withRequired(true);
    }

    /**
     * The field id is "usageMode", but the field binds to usageModeValue; the option ids are
     * constant names so that the constructor's listener can call valueOf on them, and the labels
     * are only display text.
     */
    protected Field<?, ?> createUsageField() {
        return SingleValueChoiceField.create()
                .withId(usageModeProperty().getName())
                .withLabel("Usage")
                .withType(SingleValueChoiceField.Type.BUTTONS)
                .withRequired(true)
                .withOptions(FXCollections.observableArrayList(
                        Value.create().withId(MandateUsageMode.DEFAULT.name()).withLabel("Default"),
                        Value.create().withId(MandateUsageMode.FALLBACK_ON_DEFAULT.name()).withLabel("Fallback"),
                        Value.create().withId(MandateUsageMode.EXPLICIT.name()).withLabel("Explicit")
                ))
                .withValueProperty(usageModeValue);
    }

}
