/*
 * Formats doubles as text with the default locale's NumberFormat, capped at a given number of
 * fraction digits.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import java.text.NumberFormat;

public class NumberUtil {

    private NumberUtil() {}

    public static String roundToStr(final double number, final int decimalPlace) {
        NumberFormat nf = NumberFormat.getInstance();
        // Trailing zeros are dropped: 2.50 with two places gives 2.5.
        nf.setMaximumFractionDigits(decimalPlace);
        return nf.format(number);
    }

    public static String roundToStr(final double number) {
        return roundToStr(number, 2);
    }
}
