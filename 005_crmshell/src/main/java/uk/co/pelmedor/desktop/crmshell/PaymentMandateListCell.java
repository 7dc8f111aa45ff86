/*
 * A list cell that renders a PaymentMandate as text and an icon. The text is the mandate name
 * followed by a detail specific to the subtype, and the icon is chosen by the subtype. Each cell
 * keeps one FontIcon and reuses it for every item it shows.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.scene.control.ListCell;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.payment.management.service.model.BitcoinMandate;
import uk.co.pelmedor.crm.payment.management.service.model.CreditCardMandate;
import uk.co.pelmedor.crm.payment.management.service.model.DirectDebitMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaypalMandate;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class PaymentMandateListCell extends ListCell<PaymentMandate> {

    /**
     * One icon per cell, reused across updateItem calls; only its icon code changes.
     */
    private final FontIcon fontIcon = new FontIcon();

    public PaymentMandateListCell() {
        getStyleClass().add("payment-mandate-list-cell");
    }

    @Override
    protected void updateItem(PaymentMandate paymentMandate, boolean empty) {
        super.updateItem(paymentMandate, empty);
        // Empty or null items clear both text and graphic so a recycled cell shows nothing stale.
        if (!empty && paymentMandate != null) {

            setText(paymentMandate.getMandateName() + getExtraInfo(paymentMandate));

            // A mandate of none of these four types leaves the icon code as it was for the cell's
            // previous item.
            if (paymentMandate instanceof DirectDebitMandate) {
                fontIcon.setIconCode(CrmIcon.DIRECT_DEBIT);
            } else if (paymentMandate instanceof CreditCardMandate) {
                fontIcon.setIconCode(CrmIcon.CARD);
            } else if (paymentMandate instanceof PaypalMandate) {
                fontIcon.setIconCode(CrmIcon.PAYPAL);
            } else if (paymentMandate instanceof BitcoinMandate) {
                fontIcon.setIconCode(CrmIcon.BITCOIN);
            }

            setGraphic(fontIcon);

        } else {
            setText("");
            setGraphic(null);
        }
    }

    /**
     * Builds the suffix appended to the mandate name, or "" when the type is not matched.
     */
    private String getExtraInfo(PaymentMandate paymentMandate) {
        if (paymentMandate instanceof DirectDebitMandate directDebitMandate) {
            return " / Account Number: " + directDebitMandate.getAccountNumber();
        } else if (paymentMandate instanceof CreditCardMandate creditCardMandate) {
            String number = creditCardMandate.getCardNumber();
            // A number such as 1234567812345678 gives " / Number ending in 5678"; a number of four
            // or fewer characters falls through and adds "".
            if (number.length() > 4) {
                return " / Number ending in " + number.substring(number.length() - 4);
            }
        } else if (paymentMandate instanceof PaypalMandate paypalMandate) {
            return " / Mail: " + paypalMandate.getEmail();
        } else if (paymentMandate instanceof BitcoinMandate bitcoinMandate) {
            return " / BTC: " + bitcoinMandate.getBtcAddress();
        }

        return "";
    }
}
