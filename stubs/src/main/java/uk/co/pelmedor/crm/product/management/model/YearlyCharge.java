// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.YearlyCharge.
package uk.co.pelmedor.crm.product.management.model;

public class YearlyCharge {
    private int year;
    private Double charge;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public Double getCharge() {
        return charge;
    }

    public void setCharge(Double charge) {
        this.charge = charge;
    }
}
