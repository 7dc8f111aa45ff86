/*
 * Mutable holder for one carbon reading: a time of day with a current and a previous-day value,
 * plus four CarbonStatistics slots for days around it, three back and one ahead. Nothing is
 * checked or derived, so callers either pass all seven values to the full constructor or fill the
 * object through setters. Any slot left unset stays null for objects or 0.0 for the doubles.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.model;

import java.time.LocalTime;

/*
 * This class provides a summary of carbon status values over different days,
 * including the current time, current value, and statistics for today and past days.
 */
public class CarbonSummary {
    /**
     * Holds only a time of day, with no date or zone, so the four day slots are relative to
     * whatever day the caller means.
     */
    private LocalTime localTime;
    private double currentValue;
    private double yesterdayValue;
    private CarbonStatistics today;
    private CarbonStatistics yesterday;
    private CarbonStatistics beforeYesterday;
    private CarbonStatistics tomorrow;

    /**
     * Leaves every field at its default, for code that fills the object through setters.
     */
    public CarbonSummary() {
    }

    /**
     * Stores the arguments as given; the four CarbonStatistics references are shared with the
     * caller rather than copied.
     */
    public CarbonSummary(LocalTime localTime,
                         double currentValue,
                         double yesterdayValue,
                         CarbonStatistics today,
                         CarbonStatistics yesterday,
                         CarbonStatistics beforeYesterday,
                         CarbonStatistics tomorrow) {
        this.localTime = localTime;
        this.currentValue = currentValue;
        this.yesterdayValue = yesterdayValue;
        this.today = today;
        this.yesterday = yesterday;
        this.beforeYesterday = beforeYesterday;
        this.tomorrow = tomorrow;
    }

    public LocalTime getLocalTime() {
        return localTime;
    }

    public void setLocalTime(LocalTime localTime) {
        this.localTime = localTime;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
    }

    public double getYesterdayValue() {
        return yesterdayValue;
    }

    public void setYesterdayValue(double yesterdayValue) {
        this.yesterdayValue = yesterdayValue;
    }

    public CarbonStatistics getToday() {
        return today;
    }

    public void setToday(CarbonStatistics today) {
        this.today = today;
    }

    public CarbonStatistics getYesterday() {
        return yesterday;
    }

    public void setYesterday(CarbonStatistics yesterday) {
        this.yesterday = yesterday;
    }

    public CarbonStatistics getBeforeYesterday() {
        return beforeYesterday;
    }

    public void setBeforeYesterday(CarbonStatistics beforeYesterday) {
        this.beforeYesterday = beforeYesterday;
    }

    public CarbonStatistics getTomorrow() {
        return tomorrow;
    }

    public void setTomorrow(CarbonStatistics tomorrow) {
        this.tomorrow = tomorrow;
    }
}
