// Stand-in for the maker's AdhocCreditCardPayment (uk.co.pelmedor.crm.payment.management.service.model).
package uk.co.pelmedor.crm.payment.management.service.model;

import java.time.YearMonth;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;

public class AdhocCreditCardPayment {
    private Double amount;
    private SummarizedAddress billingAddress;
    private YearMonth cardExpiry;
    private String securityCode;
    private String cardHolderName;
    private String cardNumber;
    private String contractId;
    private String customerId;

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setBillingAddress(SummarizedAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setCardExpiry(YearMonth cardExpiry) {
        this.cardExpiry = cardExpiry;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
}
