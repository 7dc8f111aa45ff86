/*
 * Three independent charge amounts, with no total or check between them, stamped with the update
 * time inherited from Timestamp.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.model;

/**
 * Default construction runs Timestamp's no-argument constructor, so the update time is the
 * creation time in epoch milliseconds.
 */
public class DistributionInfo extends Timestamp {
    private double leftCharges;
    private double middleCharges;
    private double rightCharges;

    public double getLeftCharges() {
        return leftCharges;
    }

    public void setLeftCharges(double leftCharges) {
        this.leftCharges = leftCharges;
    }

    public double getMiddleCharges() {
        return middleCharges;
    }

    public void setMiddleCharges(double middleCharges) {
        this.middleCharges = middleCharges;
    }

    public double getRightCharges() {
        return rightCharges;
    }

    public void setRightCharges(double rightCharges) {
        this.rightCharges = rightCharges;
    }
}
