/*
 * Generic pair that keeps a value alongside its Trend, so a figure and its direction travel
 * together.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.model;

import uk.co.pelmedor.desktop.crmshell.Trend;

/**
 * Encapsulates a trend plus data.
 */
public class TrendData<T> {
    private Trend trend;
    private T data;

    /**
     * Both fields start null until they are set.
     */
    public TrendData() {
    }

    public TrendData(Trend trend, T data) {
        this.trend = trend;
        this.data = data;
    }

    public Trend getTrend() {
        return trend;
    }

    public void setTrend(Trend trend) {
        this.trend = trend;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Shows both parts and prints "null" for either one that is unset.
     */
    @Override
    public String toString() {
        return "TrendData{" +
                "trend=" + trend +
                ", data=" + data +
                '}';
    }
}
