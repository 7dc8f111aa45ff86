// Stand-in for the maker's SortCode (uk.co.pelmedor.crm.payment.management.service.model).
package uk.co.pelmedor.crm.payment.management.service.model;

public class SortCode {
    private String pair1;
    private String pair2;
    private String pair3;

    public String getPair1() {
        return pair1;
    }

    public void setPair1(String pair1) {
        this.pair1 = pair1;
    }

    public String getPair2() {
        return pair2;
    }

    public void setPair2(String pair2) {
        this.pair2 = pair2;
    }

    public String getPair3() {
        return pair3;
    }

    public void setPair3(String pair3) {
        this.pair3 = pair3;
    }
}
