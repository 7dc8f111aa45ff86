/*
 * Rounds doubles to text or to doubles and draws rounded random doubles, with two decimals as the
 * default.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Random;

public class NumberUtil {
    
    private NumberUtil() {}
    
    public static  String roundToStr(double number, int decimalPlace) {
        // Uses the default locale's separators, and trailing zeros are dropped: 3.0 gives 3.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(decimalPlace);

        return nf.format(number);
    }

    public static  String roundToStr(double number) {
        return roundToStr(number, 2);
    }

    public static double roundToDouble(double number, int decimalPlace) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675, stored just below it,
        // rounds to 2.67.
        BigDecimal bd = new BigDecimal(number).setScale(decimalPlace, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public static double roundToDouble(double number) {
        return roundToDouble(number, 2);
    }

    public static double randomDouble(double min, double max, int decimalPlace) {
        Random random = new Random();
        // max is exclusive, yet rounding can still reach it: 299.996 gives 300.0.
        double randomDouble = random.nextDouble(min, max);
        BigDecimal bd = new BigDecimal(randomDouble).setScale(decimalPlace, RoundingMode.HALF_UP);

        return bd.doubleValue();
    }

    public static double randomDouble(double min, double max) {
        return randomDouble(min, max, 2);
    }
}
