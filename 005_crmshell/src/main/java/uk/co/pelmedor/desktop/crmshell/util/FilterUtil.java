package uk.co.pelmedor.desktop.crmshell.util;

import com.dlsc.gemsfx.FilterView.Filter;
import com.dlsc.gemsfx.FilterView.FilterGroup;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalAdjusters;
import java.util.function.Function;
import java.util.function.UnaryOperator;

/**
 * Builds the filter groups shared by the modules' list views.
 */
public class FilterUtil {

    /**
     * A group (id "filter.group.date") that filters items by the calendar period their date lies
     * in: today, this week, month or year, last month or year. Each filter's id ("filter.today",
     * "filter.this.week", ...) names its period, so a list that searches on the server can send
     * the period instead. Items without a date match none of them.
     */
    public <T> FilterGroup<T> createDateFilterGroup(String name, Function<T, ? extends TemporalAccessor> dateGetter) {
        return createDateFilterGroup(name, "filter.group.date", dateGetter);
    }

    /**
     * The date group with an id of its own, for a filter view that holds more than one: the view
     * saves its selection by group and filter id.
     */
    public <T> FilterGroup<T> createDateFilterGroup(String name, String id, Function<T, ? extends TemporalAccessor> dateGetter) {
        FilterGroup<T> group = new FilterGroup<>(name, id);
        group.getFilters().add(createPeriodFilter("Today", "filter.today", d -> d, d -> d, dateGetter));
        // Weeks run Monday to Sunday around today.
        group.getFilters().add(createPeriodFilter("This week", "filter.this.week", d -> d.with(DayOfWeek.MONDAY), d -> d.with(DayOfWeek.SUNDAY), dateGetter));
        group.getFilters().add(createPeriodFilter("This month", "filter.this.month", d -> d.withDayOfMonth(1), d -> d.with(TemporalAdjusters.lastDayOfMonth()), dateGetter));
        group.getFilters().add(createPeriodFilter("This year", "filter.this.year", d -> d.withDayOfYear(1), d -> d.with(TemporalAdjusters.lastDayOfYear()), dateGetter));
        // Day-of-month clamping on the 31st is harmless, because the day is reset to 1 or to the
        // last day afterwards.
        group.getFilters().add(createPeriodFilter("Last month", "filter.last.month", d -> d.minusMonths(1).withDayOfMonth(1), d -> d.minusMonths(1).with(TemporalAdjusters.lastDayOfMonth()), dateGetter));
        group.getFilters().add(createPeriodFilter("Last year", "filter.last.year", d -> d.minusYears(1).withDayOfYear(1), d -> d.minusYears(1).with(TemporalAdjusters.lastDayOfYear()), dateGetter));
        return group;
    }

    /** A filter for the dates from start to end of today, both included. */
    private <T> Filter<T> createPeriodFilter(String name, String id, UnaryOperator<LocalDate> start, UnaryOperator<LocalDate> end,
                                             Function<T, ? extends TemporalAccessor> dateGetter) {
        return new Filter<>(name, id) {
            @Override
            public boolean test(T item) {
                TemporalAccessor temporal = dateGetter.apply(item);
                if (temporal == null) {
                    return false;
                }
                // The getter must give a value with a date, such as a LocalDate or LocalDateTime;
                // otherwise LocalDate.from throws.
                LocalDate date = LocalDate.from(temporal);
                // Today is read at every test, so a list left open past midnight filters by the
                // new day.
                LocalDate today = LocalDate.now();
                // Both ends are inclusive. A date on the period's first or last day matches.
                return !date.isBefore(start.apply(today)) && !date.isAfter(end.apply(today));
            }
        };
    }
}
