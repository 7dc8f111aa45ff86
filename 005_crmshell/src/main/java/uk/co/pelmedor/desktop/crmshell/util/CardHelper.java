/*
 * Guesses a card network from the leading digits of a card number and returns UNKNOWN when no
 * prefix matches.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.desktop.crmshell.model.CreditCardType;

public class CardHelper {
    public static CreditCardType getCardType(String creditCardNumber) {
        // Null, empty and whitespace-only input skip all checks and give UNKNOWN. Otherwise
        // surrounding spaces are trimmed before matching.
        if (StringUtils.isNotBlank(creditCardNumber)) {
            creditCardNumber = creditCardNumber.trim();

            // The prefixes checked here do not overlap, so a number starting "37" is American
            // Express and one starting "6011" is Discover.
            if (creditCardNumber.startsWith("4")) {
                return CreditCardType.VISA;
            } else if (creditCardNumber.startsWith("51") ||
                creditCardNumber.startsWith("52") ||
                creditCardNumber.startsWith("53") ||
                creditCardNumber.startsWith("54") ||
                creditCardNumber.startsWith("55")) {
                return CreditCardType.MASTER_CARD;
            } else if (creditCardNumber.startsWith("34") ||
                creditCardNumber.startsWith("37")) {
                return CreditCardType.AMERICAN_EXPRESS;
            } else if (creditCardNumber.startsWith("36")) {
                return CreditCardType.DINERS;
            } else if (creditCardNumber.startsWith("6011")) {
                return CreditCardType.DISCOVER;
            }
        }

        return CreditCardType.UNKNOWN;
    }
}
