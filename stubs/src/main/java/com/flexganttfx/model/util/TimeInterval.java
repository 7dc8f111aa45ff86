// Stands in for com.flexganttfx.model.util.TimeInterval: an interval between two instants.
package com.flexganttfx.model.util;

import java.time.Instant;

public class TimeInterval {
    private final Instant startTime;
    private final Instant endTime;

    public TimeInterval(Instant startTime, Instant endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public Instant getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "[" + startTime + ", " + endTime + "]";
    }
}
