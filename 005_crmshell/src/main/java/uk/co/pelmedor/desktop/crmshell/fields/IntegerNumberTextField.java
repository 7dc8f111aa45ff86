/*
 * Integer-valued number field that parses text with Integer.valueOf and formats it with an
 * integer-only NumberFormat.
 */
package uk.co.pelmedor.desktop.crmshell.fields;

import java.text.NumberFormat;

/**
 * A text field that only allows whole-number input.
 */
public class IntegerNumberTextField extends NumberTextFieldBase<Integer> {

    public IntegerNumberTextField() {
        // Changing the fraction digits from the default of four fires the base listener, which
        // installs a new text formatter.
        setFractionDigits(0);
    }

    @Override
    protected Integer getDefaultValue() {
        return 0;
    }

    @Override
    protected NumberFormat getNumberFormat() {
        // The integer instance parses only the integer part, so for 12.5 the filter sees the rest
        // .5 and rejects the edit.
        NumberFormat format = NumberFormat.getIntegerInstance();
        format.setMaximumFractionDigits(0);
        format.setMinimumFractionDigits(0);
        return format;
    }

    @Override
    protected void setValueFromString(String text) {
        try {
            updatingFromText = true;
            Integer val = Integer.valueOf(cleanText(text));
            if (getValue() == null || Math.abs(val - getValue()) > 0D) {
                setValue(val);
            }
        } catch (Exception e) {
            // ignore...
            if (text == null || text.isEmpty()) {
                // Reached only for null text, because cleanText maps empty text to 0 before
                // parsing.
                setValue(0);
            }
        } finally {
            updatingFromText = false;
        }
    }
}
