/*
 * Form view for a Bitcoin mandate. Two properties hold the address and amount: the form fields
 * bind to them, and load and save copy them to and from the mandate. The superclass supplies the
 * name and usage fields, the address page and the shared part of load and save, and each override
 * calls it first.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.billing;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.util.ArrayList;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import uk.co.pelmedor.crm.payment.management.service.model.BitcoinMandate;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.DecimalField;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;

public class BitcoinMandateFormView extends MandateFormView<BitcoinMandate> {

    @Inject
    public BitcoinMandateFormView(CrmShell shell) {
        super(shell, "Bitcoin Account");

        // Field initializers run once the superclass constructor returns, so both properties exist
        // before createForm binds fields to them here.
        setForm(createForm());
    }

    @Override
    public void load(BitcoinMandate mandate) {
        super.load(mandate);

        btcAddress.set(mandate.getBtcAddress());
        btcAmount.set(mandate.getBtcAmount());
    }

    @Override
    public void save(BitcoinMandate mandate) {
        super.save(mandate);

        mandate.setBtcAddress(btcAddress.get());
        mandate.setBtcAmount(btcAmount.get());
    }

    /**
     * The form's value holders: createForm binds fields to them, and load and save copy them.
     */
    private final StringProperty btcAddress = new SimpleStringProperty();
    private final ObjectProperty<Double> btcAmount = new SimpleObjectProperty<>();

    @Override
    protected Form createForm() {
        ArrayList<Field<?, ?>> fields = Lists.newArrayList();
        fields.add(createNameField());

        // The usage field is added only in usage mode, so the info section has three or four
        // fields.
        if (isShowUsageMode()) {
            fields.add(createUsageField());
        }

        fields.add(DecimalField.create().withValueProperty(btcAmount).withLabel("BTC Amount"));
        fields.add(TextField.create().withValueProperty(btcAddress).withLabel("BTC Address"));

        // Two pages: the info page with the fields above, then the address page from the
        // superclass.
        return Form.create().withPages(Lists.newArrayList(
                Page.create()
                        .withId("info")
                        .withTitle("Bitcoin Account")
                        .withLabelWidth(200)
                        .withSections(Lists.newArrayList(
                                Section.create()
                                        .withId("section1")
                                        .withFields(fields)
                        )),

                createAddressPage()
        ));
    }
}
