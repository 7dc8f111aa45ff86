/*
 * Text field for MPRN entry that hands a regex of one to thirteen digits to RegexTextField and
 * reports itself valid only at exactly thirteen characters.
 */
package uk.co.pelmedor.desktop.crmshell.fields;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.shell.controls.RegexTextField;
import uk.co.pelmedor.icons.crm.CrmIcon;

/**
 * A text field that only supports MPRN formats.
 */
public class MprnTextField extends RegexTextField {

    private static final String MPRN_REGEX = "\\d{1,13}";

    public MprnTextField() {
        getStyleClass().add("mprn-text-field");
        setPromptText("MPRN number");
        setRegex(MPRN_REGEX);
        setLeft(new FontIcon(CrmIcon.MODULE_METER_MANAGEMENT));
        // Validity tracks text length alone: 12 digits give false and 13 give true.
        valid.bind(textProperty().length().isEqualTo(13));
    }

    /**
     * Initialized before the constructor body runs, so the binding above already finds it set.
     */
    private final ReadOnlyBooleanWrapper valid = new ReadOnlyBooleanWrapper(this, "valid");

    public final boolean isValid() {
        return valid.get();
    }

    public final ReadOnlyBooleanProperty validProperty() {
        return valid.getReadOnlyProperty();
    }

    public final void setValid(boolean value) {
        valid.set(value);
    }

}
