/*
 * Lets a user edit the bank details of a direct debit mandate on top of the shared mandate form.
 * Four observable properties hold the account holder name, bank name, sort code and account
 * number. load copies them from a DirectDebitMandate after the base fields are set, and save
 * writes them back the same way. createForm binds one field to each of these properties in a
 * single section, after the name field and the optional usage field, and adds the address page
 * after it. The base class calls createForm again whenever usage-mode visibility or
 * sensitive-field masking changes, so each call builds a fresh Form from the current flags.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.billing;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import net.synedra.validatorfx.Check;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.payment.management.service.model.DirectDebitMandate;
import uk.co.pelmedor.crm.payment.management.service.model.SortCode;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SortCodeField;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;

public class DirectDebitMandateFormView extends MandateFormView<DirectDebitMandate> {

    @Inject
    public DirectDebitMandateFormView(CrmShell shell) {
        super(shell, "Direct Debit Account");
        // The first form is built here, not in MandateFormView's constructor, because this class's
        // property fields are initialized only after super returns; only now do the fields in
        // createForm have properties to bind to.
        setForm(createForm());
    }

    /**
     * Each property's name ("accountHolderName" and so on) is used both as the form field id and
     * as the key that validators pass to Check.Context.get, so renaming a property changes both.
     */
    private final ObjectProperty<String> accountHolderName = new SimpleObjectProperty<>(this, "accountHolderName");

    public final ObjectProperty<String> accountHolderNameProperty() {
        return accountHolderName;
    }

    public final String getAccountHolderName() {
        return accountHolderName.get();
    }

    public final void setAccountHolderName(String accountHolderName) {
        this.accountHolderName.set(accountHolderName);
    }

    private final ObjectProperty<String> bankName = new SimpleObjectProperty<>(this, "bankName");

    public final ObjectProperty<String> bankNameProperty() {
        return bankName;
    }

    public final String getBankName() {
        return bankName.get();
    }

    public final void setBankName(String bankName) {
        this.bankName.set(bankName);
    }

    private final ObjectProperty<String> accountNumber = new SimpleObjectProperty<>(this, "accountNumber");

    public ObjectProperty<String> accountNumberProperty() {
        return accountNumber;
    }

    public final String getAccountNumber() {
        return accountNumber.get();
    }

    public final void setAccountNumber(String accountNumber) {
        this.accountNumber.set(accountNumber);
    }

    private final ObjectProperty<SortCode> sortCode = new SimpleObjectProperty<>(this, "sortCode");

    public final ObjectProperty<SortCode> sortCodeProperty() {
        return sortCode;
    }

    public final SortCode getSortCode() {
        return sortCode.get();
    }

    public final void setSortCode(SortCode sortCode) {
        this.sortCode.set(sortCode);
    }

    /**
     * super.load runs first so the mandate, name, usage mode and address are set before the bank
     * fields; the mandate must not be null because its getters are called directly.
     */
    @Override
    public void load(DirectDebitMandate mandate) {
        super.load(mandate);
        this.setAccountHolderName(mandate.getAccountHolderName());
        this.setAccountNumber(mandate.getAccountNumber());
        this.setBankName(mandate.getBankName());
        this.setSortCode(mandate.getSortCode());
    }

    /**
     * Copies the view's current values into the given mandate, which need not be the one passed to
     * load; the base fields are written first.
     */
    @Override
    public void save(DirectDebitMandate mandate) {
        super.save(mandate);
        mandate.setAccountHolderName(this.getAccountHolderName());
        mandate.setAccountNumber(this.getAccountNumber());
        mandate.setBankName(this.getBankName());
        mandate.setSortCode(this.getSortCode());
    }

    /**
     * When isMaskSensitiveFields is true, all four bank fields are masked; the name and bank
     * fields use a mask character count of 0, the account number uses 4, and the sort code field
     * sets no count.
     */
    @Override
    protected Form createForm() {
        ArrayList<Field<?, ?>> fields = Lists.newArrayList();
        fields.add(createNameField());
        // The usage field is added only while showUsageMode is true; changing that flag makes the
        // base class call this method again, so the field appears or disappears.
        if (isShowUsageMode()) {
            fields.add(createUsageField());
        }
        fields.add(TextField.create()
                .withId(accountHolderNameProperty().getName())
                .withLabel("Account Holder Name")
                .withMasked(isMaskSensitiveFields())
                .withMaskCharacterCount(0)
                .withValueProperty(accountHolderNameProperty())
                .withRequired(true));
        fields.add(TextField.create()
                .withId(bankNameProperty().getName())
                .withLabel("Bank Name")
                .withValueProperty(bankNameProperty())
                .withMasked(isMaskSensitiveFields())
                .withMaskCharacterCount(0)
                .withRequired(true));
        // The sort code field gets createSortCodeValidator, which finds the value under this same
        // id.
        fields.add(SortCodeField.create()
                .withId(sortCodeProperty().getName())
                .withLabel("Sort Code")
                .withValueProperty(sortCodeProperty())
                .withCheck(createSortCodeValidator())
                .withMasked(isMaskSensitiveFields())
                .withRequired(true));
        // The account number validator also reads its value by this field's id, so the id and the
        // property name must stay equal.
        fields.add(TextField.create()
                .withId(accountNumberProperty().getName())
                .withLabel("Account Number")
                .withValueProperty(accountNumberProperty())
                .withCheck(createAccountNumberValidator())
                .withMasked(isMaskSensitiveFields())
                .withMaskCharacterCount(4)
                .withRequired(true));
        return Form.create()
                .withId("direct-debit-mandate")
                .withPages(Lists.newArrayList(
                        Page.create()
                                .withLabelWidth(200.0)
                                .withId("info")
                                .withTitle("Bank Information")
                                .withSections(Lists.newArrayList(
                                        Section.create()
                                                .withId("section1")
                                                .withFields(fields)
                                )),
                        createAddressPage()
                ));
    }

    /**
     * A null sort code passes this check. A blank pair gives "incomplete"; otherwise any pair
     * shorter than two characters gives the two-digit error. For example, pairs "12", "3", "45"
     * fail on the second pair with "All fields have to show two digits." Pairs longer than two
     * characters are not rejected here.
     */
    private Consumer<Check.Context> createSortCodeValidator() {
        return (context) -> {
            SortCode code = context.<SortCode>get(sortCodeProperty().getName());
            if (code != null)
                if (StringUtils.isBlank(code.getPair1()) || StringUtils.isBlank(code.getPair2()) || StringUtils.isBlank(code.getPair3())) {
                    context.error("Sort code is incomplete.");
                } else if (code.getPair1().length() < 2 || code.getPair2().length() < 2 || code.getPair3().length() < 2) {
                    context.error("All fields have to show two digits.");
                }
        };
    }

    /**
     * Null or whitespace-only text passes. Otherwise the text must parse as a long and be exactly
     * 8 characters long. "1234567" parses but has length 7, so it gives the 8-digit error.
     * "12-34567" fails to parse and gives "Digits only". Text with surrounding spaces also fails
     * to parse, because parseLong does not trim.
     */
    private Consumer<Check.Context> createAccountNumberValidator() {
        return context -> {
            String text = context.<String>get(accountNumberProperty().getName());
            if (text != null && !text.trim().isEmpty()) {
                try {
                    Long.parseLong(text);
                    if (text.length() != 8) {
                        context.error("Account number has to be 8 digits.");
                    }
                } catch (NumberFormatException ex) {
                    context.error("Invalid account number. Digits only.");
                }
            }
        };
    }
}
