package uk.co.pelmedor.desktop.crmshell.model.form;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * A field with some additional meta-data to describe which exact type of phone number the field holds: landline or mobile
 */
public class PhoneNumberField extends Field<PhoneNumberField, String> {

    /**
     * Null when no expected phone number type has been set.
     */
    private PhoneNumberUtil.PhoneNumberType expectedPhoneNumberType;

    private PhoneNumberField() {}

    public static PhoneNumberField create() {
        return new PhoneNumberField();
    }

    /**
     * A copy constructor for a generic Field
     *
     * @return a cloned field of the same generic type
     */
    @Override
    public Field<PhoneNumberField, String> cloneField() {
        // The expected type, including null, is carried into the clone.
        return initSuperclassFields(create().withExpectedPhoneNumberType(getExpectedPhoneNumberType()));
    }

    public final PhoneNumberUtil.PhoneNumberType getExpectedPhoneNumberType() {
        return expectedPhoneNumberType;
    }

    public PhoneNumberField withExpectedPhoneNumberType(
            PhoneNumberUtil.PhoneNumberType phoneNumberType) {
        // Null is accepted here and clears the expected type.
        expectedPhoneNumberType = phoneNumberType;
        return this;
    }
}
