/*
 * Two double amounts, lccc and ro, with no relation enforced between them, plus the update time
 * inherited from Timestamp.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.model;

public class RenewablesInfo extends Timestamp {
    private double lccc;
    private double ro;

    public double getLccc() {
        return lccc;
    }

    public void setLccc(double lccc) {
        this.lccc = lccc;
    }

    public double getRo() {
        return ro;
    }

    public void setRo(double ro) {
        this.ro = ro;
    }
}
