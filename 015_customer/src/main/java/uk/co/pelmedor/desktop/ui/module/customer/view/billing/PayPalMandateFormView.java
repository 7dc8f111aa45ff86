/*
 * Lets a user edit a PayPal mandate. It adds one email property to the base mandate fields; load
 * and save copy that property after the base class handles the name, usage mode and address.
 * createForm puts the name field, the usage field when it is enabled, and a required PayPal email
 * field bound to the email property into one section, followed by the address page. The base class
 * calls createForm again when usage visibility or masking changes.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.billing;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.util.ArrayList;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import uk.co.pelmedor.crm.payment.management.service.model.PaypalMandate;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.PayPalEmailField;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;

public class PayPalMandateFormView extends MandateFormView<PaypalMandate> {

    @Inject
    public PayPalMandateFormView(CrmShell shell) {
        super(shell, "PayPal Account");
        // The form is built here because the email property is initialized only after the base
        // constructor returns.
        setForm(createForm());
    }

    private final ObjectProperty<String> email = new SimpleObjectProperty<>(this, "email");

    public final ObjectProperty<String> emailProperty() {
        return email;
    }

    public final String getEmail() {
        return email.get();
    }

    public final void setEmail(String email) {
        this.email.set(email);
    }

    /**
     * super.load runs first and needs a non-null mandate; the email is copied after it.
     */
    @Override
    public void load(PaypalMandate mandate) {
        super.load(mandate);
        this.setEmail(mandate.getEmail());
    }

    /**
     * The base fields are written first, then the email, into the given mandate.
     */
    @Override
    public void save(PaypalMandate mandate) {
        super.save(mandate);
        mandate.setEmail(this.getEmail());
    }

    /**
     * Unlike the direct debit form, no field here sets masking, so maskSensitiveFields only
     * triggers a rebuild of an identical layout.
     */
    @Override
    public Form createForm() {
        ArrayList<Field<?, ?>> fields = Lists.newArrayList();
        fields.add(createNameField());
        if (isShowUsageMode()) {
            fields.add(createUsageField());
        }
        fields.add(PayPalEmailField.create()
                .withId(emailProperty().getName())
                .withLabel("Email Address")
                .withValueProperty(emailProperty())
                .withRequired(true));

        return Form.create()
                .withId("paypal-mandate")
                .withPages(Lists.newArrayList(
                        Page.create()
                                .withId("info")
                                .withTitle("Name & E-Mail")
                                .withLabelWidth(200.0)
                                .withSections(Lists.newArrayList(
                                        Section.create()
                                                .withId("section1")
                                                .withFields(fields)
                                )),
                        createAddressPage()
                ));
    }
}
