// Stand-in for the maker's CreditCardMandate (uk.co.pelmedor.crm.payment.management.service.model).
package uk.co.pelmedor.crm.payment.management.service.model;

import java.time.YearMonth;

public class CreditCardMandate extends PaymentMandate {
    private String cardHolderName;
    private String cardNumber;
    private YearMonth cardExpiry;
    private String securityCode;

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public YearMonth getCardExpiry() {
        return cardExpiry;
    }

    public void setCardExpiry(YearMonth cardExpiry) {
        this.cardExpiry = cardExpiry;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}
