package uk.co.pelmedor.desktop.ui.module.revenue.debt;

import java.time.ZonedDateTime;

/**
 * The company's total debt on a given date and its change since the previous entry.
 */
public class CompanyDebt {

    /**
     * A plain mutable bean. Every field starts at 0 or null until its setter runs, and no setter
     * checks its value.
     */
    private double value;
    private double delta;
    private ZonedDateTime date;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getDelta() {
        return delta;
    }

    public void setDelta(double delta) {
        this.delta = delta;
    }

    public ZonedDateTime getDate() {
        return date;
    }

    public void setDate(ZonedDateTime date) {
        this.date = date;
    }
}
