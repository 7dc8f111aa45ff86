/*
 * One row of figures for a period label: energy sold, amount earned, and two market prices. Each
 * price is wrapped in TrendData so a trend travels with the value. The fields are plain mutable
 * state with no computation, and toString prints all five.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.model;

public class InternalCosts {
    private String period;
    private double energySold;
    /**
     * Holds the trend and the price for one market; it is null when the object is built with the
     * no-argument constructor and never set.
     */
    private TrendData<Double> nordPool;
    private TrendData<Double> epexSpot;
    private double earned;

    public InternalCosts() {
    }

    /**
     * Stores the arguments as given; the two TrendData objects are shared with the caller, so
     * changing them later changes this row too.
     */
    public InternalCosts(String period,
                         double energySold,
                         TrendData<Double> nordPool,
                         TrendData<Double> epexSpot,
                         double earned) {
        this.period = period;
        this.energySold = energySold;
        this.nordPool = nordPool;
        this.epexSpot = epexSpot;
        this.earned = earned;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public double getEnergySold() {
        return energySold;
    }

    public void setEnergySold(double energySold) {
        this.energySold = energySold;
    }

    public TrendData<Double> getNordPool() {
        return nordPool;
    }

    public void setNordPool(TrendData<Double> nordPool) {
        this.nordPool = nordPool;
    }

    public TrendData<Double> getEpexSpot() {
        return epexSpot;
    }

    public void setEpexSpot(TrendData<Double> epexSpot) {
        this.epexSpot = epexSpot;
    }

    public double getEarned() {
        return earned;
    }

    public void setEarned(double earned) {
        this.earned = earned;
    }

    @Override
    public String toString() {
        // Nested TrendData values print through their own toString, as in
        // "nordPool=TrendData{trend=..., data=42.0}", and an unset one prints as "null".
        return "InternalCosts{" +
                "period='" + period + '\'' +
                ", energySold=" + energySold +
                ", nordPool=" + nordPool +
                ", epexSpot=" + epexSpot +
                ", earned=" + earned +
                '}';
    }
}
