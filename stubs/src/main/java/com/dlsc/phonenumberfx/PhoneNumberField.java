// Stands in for com.dlsc.phonenumberfx.PhoneNumberField: a text field with a country picker, parsed and checked by libphonenumber.
package com.dlsc.phonenumberfx;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.stream.Stream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;

import org.controlsfx.control.textfield.CustomTextField;

public class PhoneNumberField extends CustomTextField {
    private static final PhoneNumberUtil UTIL = PhoneNumberUtil.getInstance();

    private final ComboBox<Country> countryBox = new ComboBox<>(FXCollections.observableArrayList(Country.values()));
    private final ObservableList<Country> preferredCountries = FXCollections.observableArrayList();
    private final StringProperty value = new SimpleStringProperty(this, "value");
    private final ReadOnlyStringWrapper e164PhoneNumber = new ReadOnlyStringWrapper(this, "e164PhoneNumber");
    private final ObjectProperty<PhoneNumberUtil.PhoneNumberType> expectedPhoneNumberType = new SimpleObjectProperty<>(this, "expectedPhoneNumberType");
    private final BooleanProperty validityCheckIncludesTypeCheck = new SimpleBooleanProperty(this, "validityCheckIncludesTypeCheck", true);
    private final BooleanProperty showExampleNumbers = new SimpleBooleanProperty(this, "showExampleNumbers");
    private final BooleanProperty countryCodeVisible = new SimpleBooleanProperty(this, "countryCodeVisible");
    private boolean updating;

    public PhoneNumberField() {
        this(null);
    }

    public PhoneNumberField(String countryCode) {
        getStyleClass().add("phone-number-field");
        countryBox.getStyleClass().add("country-box");
        countryBox.setButtonCell(new CountryCell());
        countryBox.setCellFactory(_ -> new CountryCell());
        setLeft(countryBox);
        // preferred countries come first in the picker
        preferredCountries.subscribe(() -> countryBox.getItems().setAll(Stream.concat(preferredCountries.stream(),
                Stream.of(Country.values())).distinct().toList()));
        for (Country country : Country.values()) {
            if (country.iso2Code().equals(countryCode)) {
                countryBox.setValue(country);
            }
        }
        textProperty().subscribe(this::updateFromText);
        countryBox.valueProperty().subscribe(() -> {
            updateFromText();
            updateExampleNumber();
        });
        showExampleNumbers.subscribe(this::updateExampleNumber);
        expectedPhoneNumberType.subscribe(this::updateExampleNumber);
        value.subscribe(this::updateFromValue);
    }

    private void updateFromText() {
        if (updating) {
            return;
        }
        String text = getText() == null ? "" : getText().strip();
        Country country = getSelectedCountry();
        updating = true;
        value.set(text.isEmpty() ? null : text.startsWith("+") || country == null ? text : country.countryCodePrefix() + text);
        updating = false;
        updateE164();
    }

    private void updateFromValue(String number) {
        if (updating) {
            return;
        }
        updating = true;
        Phonenumber.PhoneNumber parsed = parse(number);
        Country country = parsed == null ? null : Country.ofRegion(UTIL.getRegionCodeForCountryCode(parsed.getCountryCode()));
        if (country != null) {
            countryBox.setValue(country);
            setText(UTIL.format(parsed, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
        } else {
            setText(number);
        }
        updating = false;
        updateE164();
    }

    private void updateE164() {
        Phonenumber.PhoneNumber parsed = parse(getValue());
        e164PhoneNumber.set(parsed == null ? null : UTIL.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164));
    }

    private void updateExampleNumber() {
        Country country = getSelectedCountry();
        if (showExampleNumbers.get() && country != null) {
            Phonenumber.PhoneNumber example = expectedPhoneNumberType.get() == null
                    ? UTIL.getExampleNumber(country.iso2Code())
                    : UTIL.getExampleNumberForType(country.iso2Code(), expectedPhoneNumberType.get());
            if (example != null) {
                setPromptText(UTIL.format(example, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
            }
        }
    }

    private Phonenumber.PhoneNumber parse(String number) {
        if (number == null || number.isBlank()) {
            return null;
        }
        try {
            Country country = getSelectedCountry();
            return UTIL.parse(number, country == null ? null : country.iso2Code());
        } catch (NumberParseException e) {
            return null;
        }
    }

    public final boolean isValid() {
        Phonenumber.PhoneNumber parsed = parse(getValue());
        if (parsed == null || !UTIL.isValidNumber(parsed)) {
            return false;
        }
        PhoneNumberUtil.PhoneNumberType type = expectedPhoneNumberType.get();
        return !validityCheckIncludesTypeCheck.get() || type == null || UTIL.getNumberType(parsed) == type;
    }

    public final ObservableList<Country> getPreferredCountries() {
        return preferredCountries;
    }

    public final void setButtonCell(ListCell<Country> cell) {
        countryBox.setButtonCell(cell);
    }

    public final StringProperty valueProperty() {
        return value;
    }

    public final String getValue() {
        return value.get();
    }

    public final void setValue(String value) {
        this.value.set(value);
    }

    public final ReadOnlyStringProperty e164PhoneNumberProperty() {
        return e164PhoneNumber.getReadOnlyProperty();
    }

    public final String getE164PhoneNumber() {
        return e164PhoneNumber.get();
    }

    public final Country getSelectedCountry() {
        return countryBox.getValue();
    }

    public final void setSelectedCountry(Country country) {
        countryBox.setValue(country);
    }

    public final void setExpectedPhoneNumberType(PhoneNumberUtil.PhoneNumberType type) {
        expectedPhoneNumberType.set(type);
    }

    public final void setValidityCheckIncludesTypeCheck(boolean check) {
        validityCheckIncludesTypeCheck.set(check);
    }

    public final void setShowExampleNumbers(boolean show) {
        showExampleNumbers.set(show);
    }

    public final void setCountryCodeVisible(boolean visible) {
        countryCodeVisible.set(visible);
    }

    private class CountryCell extends ListCell<Country> {
        @Override
        protected void updateItem(Country item, boolean empty) {
            super.updateItem(item, empty);
            setText(empty || item == null ? null
                    : countryCodeVisible.get() ? item.iso2Code() + " " + item.countryCodePrefix() : item.iso2Code());
        }
    }

    public enum Country {
        /**
         * This stub's Country enum holds only the United Kingdom, while the library's enum lists
         * many countries. So any other code passed to the constructor leaves the picker empty. A
         * parsed number whose region is not GB finds no match in ofRegion, so updateFromValue
         * shows it as typed instead of in national format.
         */
        UNITED_KINGDOM(44, "GB");

        private final int countryCode;
        private final String iso2Code;

        Country(int countryCode, String iso2Code) {
            this.countryCode = countryCode;
            this.iso2Code = iso2Code;
        }

        static Country ofRegion(String regionCode) {
            for (Country country : values()) {
                if (country.iso2Code.equals(regionCode)) {
                    return country;
                }
            }
            return null;
        }

        public String iso2Code() {
            return iso2Code;
        }

        public String countryCodePrefix() {
            return "+" + countryCode;
        }
    }
}
