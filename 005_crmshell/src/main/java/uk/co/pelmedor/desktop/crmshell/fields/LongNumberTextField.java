/*
 * Long-valued number field that formats with the locale's integer NumberFormat and ignores the
 * fraction digits setting.
 */
package uk.co.pelmedor.desktop.crmshell.fields;

import java.text.NumberFormat;

/**
 * Allows the value property to be exposed as a <code>long</code>.
 */
public final class LongNumberTextField extends NumberTextFieldBase<Long> {

    @Override
    protected Long getDefaultValue() {
        return 0L;
    }

    @Override
    protected NumberFormat getNumberFormat() {
        return NumberFormat.getIntegerInstance();
    }

    @Override
    protected void setValueFromString(String text) {
        try {
            updatingFromText = true;
            // Text that cannot be parsed, such as digits beyond the long range, throws here and
            // leaves the value unchanged.
            Long val = Long.valueOf(cleanText(text));
            if (getValue() == null || Math.abs(val - getValue()) > 0L) {
                setValue(val);
            }
        } catch (Exception e) {
            // ignore....
            if (text == null || text.isEmpty()) {
                // Reached only for null text, because cleanText maps empty text to 0 before
                // parsing.
                setValue(0L);
            }
        }
        finally {
            updatingFromText = false;
        }
    }
}
