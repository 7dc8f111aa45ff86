// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.RateBlock: the rates of a time of day.
package uk.co.pelmedor.crm.product.management.model;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public class RateBlock {
    private LocalTime startTime;
    private LocalTime endTime;
    private List<Double> rates = new ArrayList<>();
    private List<Double> effectiveRates = new ArrayList<>();

    public LocalTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalTime startTime) {
        this.startTime = startTime;
    }

    public LocalTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalTime endTime) {
        this.endTime = endTime;
    }

    public List<Double> getRates() {
        return rates;
    }

    public List<Double> getEffectiveRates() {
        return effectiveRates;
    }

    public boolean contains(LocalTime time) {
        return startTime.isBefore(endTime)
                ? !time.isBefore(startTime) && time.isBefore(endTime)
                : !time.isBefore(startTime) || time.isBefore(endTime);
    }
}
