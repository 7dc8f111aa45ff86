/*
 * Builds a labelled phone number input for a phone number field, with the United Kingdom as the
 * default country. A stored value is first normalised to E.164 before it is shown. Edits are
 * written back to the model only when they parse. A validator check flags non-blank numbers that
 * the input judges invalid. The listener is installed before the initial value is set, so setting
 * that value also sends it through the same parse check into the model.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import com.dlsc.phonenumberfx.PhoneNumberField.Country;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.desktop.crmshell.CrmPhoneNumberField;
import uk.co.pelmedor.desktop.crmshell.model.form.PhoneNumberField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;
import uk.co.pelmedor.desktop.shell.controls.FormDecorationFactory;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public class PhoneNumberFieldFactory extends SingleFieldFactory<PhoneNumberField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, PhoneNumberField field) {

        CrmPhoneNumberField phoneNumberField = new CrmPhoneNumberField();
        phoneNumberField.getPreferredCountries().add(Country.UNITED_KINGDOM);
        phoneNumberField.setShowExampleNumbers(true);
        phoneNumberField.setUserData(FieldDescription.of(field));
        phoneNumberField.setId(field.getId());
        phoneNumberField.setCountryCodeVisible(true);
        phoneNumberField.setExpectedPhoneNumberType(field.getExpectedPhoneNumberType());
        phoneNumberField.setValidityCheckIncludesTypeCheck(false);

        phoneNumberField.getPreferredCountries().add(Country.UNITED_KINGDOM);

        field.getPromptText().ifPresent(phoneNumberField::setPromptText);

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        // only numbers that can be parsed are passed on to the model, anything else clears it
        phoneNumberField.valueProperty().addListener(observable -> {
            String number = phoneNumberField.getValue();

            try {
                // The parse result is discarded, so this is only a test and the raw input string
                // is what gets stored; input that fails to parse stores null instead.
                phoneNumberUtil.parse(number, Country.UNITED_KINGDOM.iso2Code());
            } catch (NumberParseException ex) {
                number = null;
            }

            field.valueProperty().setValue(number);
        });

        /*
         * Try to bring an existing phone number string into E164 format, parsing it with the default country
         * and auto-correcting it where possible
         */
        String value = field.getValue();
        // The bare UK prefix is treated like an empty value, as the validator below also does.
        if(StringUtils.isNotBlank(value) && !StringUtils.equals(value, Country.UNITED_KINGDOM.countryCodePrefix())) {
            try {
                Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(value, Country.UNITED_KINGDOM.iso2Code());
                // E.164 output has a plus sign, the country code and the national number with no
                // spaces or trunk zero, so "020 7946 0000" parsed as GB becomes "+442079460000".
                value = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            } catch (NumberParseException e) {

                /*
                 * just assume in this case that the phone number string is missing the default country prefix
                 * so prepend that and try again
                 */
                try {
                    // Second attempt with the UK prefix prepended; if that fails too, the error is
                    // logged and the original string is kept and shown unchanged.
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(
                            Country.UNITED_KINGDOM.countryCodePrefix() + value, Country.UNITED_KINGDOM.iso2Code()
                    );

                    value = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                } catch (NumberParseException ex) {
                    LoggingDomain.FORM.error("error while trying to auto-correct a legacy phone number", ex);
                }
            }
        }

        if (StringUtils.isNotBlank(value)) {
            phoneNumberField.setValue(value);
        } else {
            // A blank value leaves the input empty with only the UK preselected.
            phoneNumberField.setSelectedCountry(Country.UNITED_KINGDOM);
        }

        phoneNumberField.disableProperty().bind(field.disabledProperty());
        phoneNumberField.setUserData(FieldDescription.of(field));

        // The check depends on the input's E.164 property, not on the model value. A blank number
        // or one equal to the selected country's bare prefix passes; anything else must satisfy
        // the input's own isValid.
        factory.getValidator().createCheck()
                .dependsOn(field.getId(), phoneNumberField.e164PhoneNumberProperty()).immediateClear()
                .decorates(phoneNumberField).decoratingWith(new FormDecorationFactory())
                .withMethod(
                        ctx -> {
                            String number = ctx.get(field.getId());
                            if (StringUtils.isNotBlank(number)
                                    && !number.equals(phoneNumberField.getSelectedCountry().countryCodePrefix())
                                    && !phoneNumberField.isValid()) {
                                ctx.error("Phone Number is invalid.");
                            }
                        }
                );

        return FieldView.create()
                .withLabel(super.createLabel(field))
                .withNode(phoneNumberField);
    }

}
