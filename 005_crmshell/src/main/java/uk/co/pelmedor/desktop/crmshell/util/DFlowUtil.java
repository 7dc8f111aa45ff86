/*
 * Builds a D-prefixed item code, zero-padded to four digits: 42 gives D0042.
 */
package uk.co.pelmedor.desktop.crmshell.util;

public class DFlowUtil {

    public static String formatDflowNumber(final Integer itemNumber) {
        return String.format("D%04d", itemNumber);
    }
}
