/*
 * Immutable holder of one day's date with its average, maximum and minimum carbon intensity. The
 * figures are boxed Integers, so any of them may be null.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.model;

import java.time.LocalDate;

/**
 * Carbon intensity figures of one day, as the summary service gives them.
 */
public class CarbonStatistics {
    private final LocalDate localDate;
    private final Integer average;
    private final Integer max;
    private final Integer min;

    public CarbonStatistics(LocalDate localDate, Integer average, Integer max, Integer min) {
        this.localDate = localDate;
        this.average = average;
        this.max = max;
        this.min = min;
    }

    public LocalDate getLocalDate() {
        return localDate;
    }

    public Integer getAverage() {
        return average;
    }

    public Integer getMax() {
        return max;
    }

    public Integer getMin() {
        return min;
    }
}
