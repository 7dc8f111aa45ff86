/*
 * Number field whose value is a Double and whose formatter uses exactly the configured number of
 * fraction digits.
 */
package uk.co.pelmedor.desktop.crmshell.fields;

import java.text.NumberFormat;

public class DoubleNumberTextField extends NumberTextFieldBase<Double> {

    @Override
    protected Double getDefaultValue() {
        return 0.0d;
    }

    @Override
    protected NumberFormat getNumberFormat() {
        var nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(getFractionDigits());
        // Min equals max, so the formatter renders every value with exactly getFractionDigits
        // digits, e.g. 2.5 as 2.5000 with the default of four.
        nf.setMinimumFractionDigits(getFractionDigits());
        return nf;
    }

    @Override
    protected void setValueFromString(String text) {
        try {
            updatingFromText = true;
            Double val = Double.valueOf(cleanText(text));
            // Sets the value only when it is missing or actually differs, so an identical parse
            // fires no change event.
            if (getValue() == null || Math.abs(val - getValue()) > 0D) {
                setValue(val);
            }
        } catch (Exception e) {
            // ignore...
            if (text == null || text.isEmpty()) {
                setValue(0d);
            }
        } finally {
            updatingFromText = false;
        }
    }

}
