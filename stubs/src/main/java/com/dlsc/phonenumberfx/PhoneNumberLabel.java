// Stands in for com.dlsc.phonenumberfx.PhoneNumberLabel: a label showing its number formatted by libphonenumber.
package com.dlsc.phonenumberfx;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;

public class PhoneNumberLabel extends Label {
    private static final PhoneNumberUtil UTIL = PhoneNumberUtil.getInstance();

    private final StringProperty value = new SimpleStringProperty(this, "value");
    private final ReadOnlyStringWrapper e164PhoneNumber = new ReadOnlyStringWrapper(this, "e164PhoneNumber");

    public PhoneNumberLabel() {
        getStyleClass().add("phone-number-label");
        value.subscribe(number -> {
            Phonenumber.PhoneNumber parsed = null;
            if (number != null && !number.isBlank()) {
                try {
                    parsed = UTIL.parse(number, PhoneNumberField.Country.UNITED_KINGDOM.iso2Code());
                } catch (NumberParseException e) {
                    parsed = null;
                }
            }
            e164PhoneNumber.set(parsed == null ? number : UTIL.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164));
            setText(parsed == null ? number : UTIL.format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
        });
    }

    public final String getE164PhoneNumber() {
        return e164PhoneNumber.get();
    }

    public final void setValue(String value) {
        this.value.set(value);
    }
}
