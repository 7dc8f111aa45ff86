// Stand-in for the maker's TimeBlock model (uk.co.pelmedor.crm.market.model): a span of the day.
package uk.co.pelmedor.crm.market.model;

import java.time.LocalTime;
import java.util.Comparator;
import java.util.Objects;

public class TimeBlock implements Comparable<TimeBlock> {

    private static final Comparator<TimeBlock> ORDER = Comparator.comparing(TimeBlock::getStartTime, Comparator.nullsFirst(Comparator.naturalOrder()))
            .thenComparing(TimeBlock::getEndTime, Comparator.nullsFirst(Comparator.naturalOrder()));

    private LocalTime startTime;
    private LocalTime endTime;

    public TimeBlock() {
    }

    public TimeBlock(LocalTime startTime, LocalTime endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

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

    @Override
    public int compareTo(TimeBlock o) {
        return ORDER.compare(this, o);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimeBlock other && Objects.equals(startTime, other.startTime) && Objects.equals(endTime, other.endTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startTime, endTime);
    }
}
