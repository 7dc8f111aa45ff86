// Stands in for com.flexganttfx.model.activity.ChartActivityBase: an activity carrying a value drawn on a ChartLayout line.
package com.flexganttfx.model.activity;

public abstract class ChartActivityBase<T> extends ActivityBase<T> {
    private final double chartValue;

    protected ChartActivityBase(double chartValue) {
        this.chartValue = chartValue;
    }

    public double getChartValue() {
        return chartValue;
    }
}
