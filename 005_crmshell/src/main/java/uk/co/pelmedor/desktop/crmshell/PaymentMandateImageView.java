/*
 * An image view, built on gemsfx PaymentOptionView, that shows the payment option matching a
 * PaymentMandate property. The constructor registers an invalidation listener, so every change of
 * the mandate runs updateView. That method picks an Option by mandate subclass and, for credit
 * cards, passes to an overload that classifies the card number through CardHelper. A null or
 * unrecognised mandate shows Option.UNKNOWN.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.PaymentOptionView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import uk.co.pelmedor.crm.payment.management.service.model.BitcoinMandate;
import uk.co.pelmedor.crm.payment.management.service.model.CreditCardMandate;
import uk.co.pelmedor.crm.payment.management.service.model.DirectDebitMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaypalMandate;
import uk.co.pelmedor.desktop.crmshell.model.CreditCardType;
import uk.co.pelmedor.desktop.crmshell.util.CardHelper;

public class PaymentMandateImageView extends PaymentOptionView {

    public PaymentMandateImageView() {
        // updateView is not called here, so until a mandate is first set the option stays whatever
        // PaymentOptionView starts with.
        paymentMandateProperty().addListener(it -> updateView());
        // With the ratio preserved and a fit width of 100, the height scales to match the image's
        // proportions.
        setPreserveRatio(true);
        setFitWidth(100d);
    }

    private void updateView() {
        PaymentMandate paymentMandate = getPaymentMandate();
        // The subclass checks run in order and the first match wins.
        if(paymentMandate != null) {
            if (paymentMandate instanceof CreditCardMandate) {
                updateView((CreditCardMandate) paymentMandate);
            }
            else if (paymentMandate instanceof PaypalMandate) {
                setOption(Option.PAYPAL);
            }
            else if (paymentMandate instanceof BitcoinMandate) {
                setOption(Option.BITCOIN);
            }
            else if (paymentMandate instanceof DirectDebitMandate) {
                setOption(Option.DIRECTDEBIT);
            } else{
                // Any other PaymentMandate subtype falls back to UNKNOWN.
                setOption(Option.UNKNOWN);
            }
        }else{
            setOption(Option.UNKNOWN);
        }
    }

    private void updateView(CreditCardMandate paymentMandate) {
        CreditCardMandate creditCardMandate = paymentMandate;
        // The brand is derived from the card number alone.
        CreditCardType cardType = CardHelper.getCardType(creditCardMandate.getCardNumber());
        // Starting at UNKNOWN means a card type without a case below keeps Option.UNKNOWN.
        Option option = Option.UNKNOWN;
        switch (cardType){
            case VISA:
                option = Option.VISA;
                break;
            case DINERS:
                option = Option.DINERSCLUB;
                break;
            case MASTER_CARD:
                option = Option.MASTERCARD;
                break;
            case DISCOVER:
                option = Option.DISCOVER;
                break;
            // A number CardHelper cannot classify still shows the generic credit card image rather
            // than Option.UNKNOWN.
            case UNKNOWN:
                option = Option.CREDIT_CARD;
                break;
            case AMERICAN_EXPRESS:
                option = Option.AMERICAN_EXPRESS;
                break;
        }
        setOption(option);
    }

    /**
     * The payment mandate whose payment option is shown by this view.
     */
    private final ObjectProperty<PaymentMandate> paymentMandate = new SimpleObjectProperty<PaymentMandate>(this, "paymentMandate");
    /**
     * Reads the mandate whose option the view shows.
     */
    public PaymentMandate getPaymentMandate() {return paymentMandate.get();}
    public ObjectProperty<PaymentMandate> paymentMandateProperty() {return paymentMandate;}
    public void setPaymentMandate(PaymentMandate paymentMandate) {this.paymentMandate.set(paymentMandate);}
}
