// Stand-in for the maker's BitcoinMandate (uk.co.pelmedor.crm.payment.management.service.model).
package uk.co.pelmedor.crm.payment.management.service.model;

public class BitcoinMandate extends PaymentMandate {
    private String btcAddress;
    private Double btcAmount;

    public String getBtcAddress() {
        return btcAddress;
    }

    public void setBtcAddress(String btcAddress) {
        this.btcAddress = btcAddress;
    }

    public Double getBtcAmount() {
        return btcAmount;
    }

    public void setBtcAmount(Double btcAmount) {
        this.btcAmount = btcAmount;
    }
}
