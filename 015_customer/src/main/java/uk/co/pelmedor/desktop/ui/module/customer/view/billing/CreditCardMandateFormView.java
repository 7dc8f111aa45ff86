/*
 * Form view for a credit card mandate. Four properties hold card number, expiry month, security
 * code and holder name; each is exposed with the usual property, getter and setter trio. load and
 * save copy them between mandate and properties after the superclass handles the shared fields.
 * createForm binds one field to each property, and the masking flag decides how those fields are
 * shown.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.billing;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import uk.co.pelmedor.crm.payment.management.service.model.CreditCardMandate;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.CreditCardNumberField;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.model.form.YearMonthField;

public class CreditCardMandateFormView extends MandateFormView<CreditCardMandate> {

    @Inject
    public CreditCardMandateFormView(CrmShell shell) {
        super(shell, "Credit Card");
        setForm(createForm());
    }

    /**
     * Starts as an empty string, while the other card properties start null until load runs.
     */
    private final StringProperty cardNumber = new SimpleStringProperty(this, "cardNumber", "");

    public final StringProperty cardNumberProperty() {
        return cardNumber;
    }

    public final String getCardNumber() {
        return cardNumber.get();
    }

    public final void setCardNumber(String cardNumber) {
        this.cardNumber.set(cardNumber);
    }

    /**
     * The property is named "expiryMonth", and createForm uses that name as the field id.
     */
    private final ObjectProperty<YearMonth> expirationMonth = new SimpleObjectProperty<>(this, "expiryMonth");

    public final ObjectProperty<YearMonth> expirationMonthProperty() {
        return expirationMonth;
    }

    public final YearMonth getExpirationMonth() {
        return expirationMonth.get();
    }

    public final void setExpirationMonth(YearMonth expiryMonth) {
        this.expirationMonth.set(expiryMonth);
    }

    /**
     * Turns the month into its first day, for example a March expiry gives the 1st of March of
     * that year; it returns null when no month is set.
     */
    public final LocalDate getExpirationDate() {
        return getExpirationMonth() == null ? null : getExpirationMonth().atDay(1);
    }

    /**
     * Kept as a string, so leading zeros in a code such as "012" survive.
     */
    private final ObjectProperty<String> securityCode = new SimpleObjectProperty<>(this, "securityCode");

    public final ObjectProperty<String> securityCodeProperty() {
        return securityCode;
    }

    public final String getSecurityCode() {
        return securityCode.get();
    }

    public final void setSecurityCode(String securityCode) {
        this.securityCode.set(securityCode);
    }

    private final ObjectProperty<String> cardHolderName = new SimpleObjectProperty<>(this, "cardHolderName");

    public final ObjectProperty<String> cardHolderNameProperty() {
        return cardHolderName;
    }

    public final String getCardHolderName() {
        return cardHolderName.get();
    }

    public final void setCardHolderName(String cardHolderName) {
        this.cardHolderName.set(cardHolderName);
    }

    /**
     * Whatever the mandate holds, including null, replaces the current property values.
     */
    @Override
    public void load(CreditCardMandate mandate) {
        super.load(mandate);

        setCardHolderName(mandate.getCardHolderName());
        setCardNumber(mandate.getCardNumber());
        setExpirationMonth(mandate.getCardExpiry());
        setSecurityCode(mandate.getSecurityCode());
    }

    /**
     * Writes all four values back, even ones left empty.
     */
    @Override
    public void save(CreditCardMandate mandate) {
        super.save(mandate);

        mandate.setCardHolderName(getCardHolderName());
        mandate.setCardNumber(getCardNumber());
        mandate.setCardExpiry(getExpirationMonth());
        mandate.setSecurityCode(getSecurityCode());
    }

    @Override
    public Form createForm() {
        ArrayList<Field<?, ?>> fields = Lists.newArrayList();
        fields.add(createNameField());

        if (isShowUsageMode()) {
            fields.add(createUsageField());
        }

        // Each field id is its property's name ("cardNumber", "expiryMonth", "securityCode",
        // "cardHolderName"), and masking on all four follows isMaskSensitiveFields.
        fields.add(CreditCardNumberField.create()
                .withId(cardNumberProperty().getName())
                .withLabel("Card Number")
                .withMasked(isMaskSensitiveFields())
                .withMaskCharacterCount(4)
                .withValueProperty(cardNumberProperty())
                .withRequired(true));
        fields.add(YearMonthField.create()
                .withId(expirationMonthProperty().getName())
                .withLabel("Expiry Date")
                .withMasked(isMaskSensitiveFields())
                .withValueProperty(expirationMonthProperty())
                .withRequired(true));
        fields.add(TextField.create()
                .withId(securityCodeProperty().getName())
                .withLabel("Security Code")
                .withMasked(isMaskSensitiveFields())
                .withMaskCharacterCount(Integer.MAX_VALUE)
                .withValueProperty(securityCodeProperty())
                .withRequired(true)
                .withHelpText(Optional.of("Depending on card type either 3 digits displayed on the back of your card or four digits on the front.")));
        // Only this field is made read-only when masking is on; its mask count is 0, while the
        // number uses 4 and the security code Integer.MAX_VALUE.
        fields.add(TextField.create()
                .withId(cardHolderNameProperty().getName())
                .withLabel("Cardholders Name")
                .withMasked(isMaskSensitiveFields())
                .withMaskCharacterCount(0)
                .withEditable(!isMaskSensitiveFields())
                .withValueProperty(cardHolderNameProperty())
                .withRequired(true));

        // Unlike the Bitcoin form, this form gets an id; its pages are the card info page and the
        // shared address page.
        return Form.create()
                .withId("credit-card-mandate")
                .withPages(Lists.newArrayList(
                                Page.create()
                                        .withId("info")
                                        .withTitle("Credit Card Info")
                                        .withLabelWidth(200)
                                        .withSections(Lists.newArrayList(
                                                        Section.create()
                                                                .withId("section1")
                                                                .withFields(fields)
                                                )
                                        ),

                        createAddressPage()
                ));
    }
}
