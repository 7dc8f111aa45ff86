// Stands in for com.flexganttfx.model.activity.MutableChartActivityBase: a chart activity whose times can be set.
package com.flexganttfx.model.activity;

import java.time.Instant;

public class MutableChartActivityBase<T> extends ChartActivityBase<T> {
    private Instant startTime;
    private Instant endTime;

    public MutableChartActivityBase() {
        this(0);
    }

    public MutableChartActivityBase(double value) {
        this(value, Instant.now());
    }

    public MutableChartActivityBase(double value, Instant time) {
        this(value, time, time);
    }

    public MutableChartActivityBase(double value, Instant startTime, Instant endTime) {
        super(value);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public Instant getStartTime() {
        return startTime;
    }

    public void setStartTime(Instant startTime) {
        this.startTime = startTime;
    }

    @Override
    public Instant getEndTime() {
        return endTime;
    }

    public void setEndTime(Instant endTime) {
        this.endTime = endTime;
    }
}
