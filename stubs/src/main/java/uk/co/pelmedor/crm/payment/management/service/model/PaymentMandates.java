// Stand-in for the maker's PaymentMandates (uk.co.pelmedor.crm.payment.management.service.model).
package uk.co.pelmedor.crm.payment.management.service.model;

import java.util.List;

public class PaymentMandates {
    private List<DirectDebitMandate> directDebitMandates;
    private List<CreditCardMandate> creditCardMandates;
    private List<PaypalMandate> paypalMandates;
    private List<BitcoinMandate> bitcoinMandates;

    public PaymentMandates(List<DirectDebitMandate> directDebitMandates, List<CreditCardMandate> creditCardMandates, List<PaypalMandate> paypalMandates, List<BitcoinMandate> bitcoinMandates) {
        this.directDebitMandates = directDebitMandates;
        this.creditCardMandates = creditCardMandates;
        this.paypalMandates = paypalMandates;
        this.bitcoinMandates = bitcoinMandates;
    }

    public List<DirectDebitMandate> getDirectDebitMandates() {
        return directDebitMandates;
    }

    public List<CreditCardMandate> getCreditCardMandates() {
        return creditCardMandates;
    }

    public List<PaypalMandate> getPaypalMandates() {
        return paypalMandates;
    }

    public List<BitcoinMandate> getBitcoinMandates() {
        return bitcoinMandates;
    }
}
