package uk.co.pelmedor.desktop.crmshell.util;

import com.dlsc.gemsfx.FilterView.Filter;
import com.dlsc.gemsfx.FilterView.FilterGroup;

import java.time.LocalDate;
import java.time.temporal.TemporalAccessor;
import java.util.function.Function;

/**
 * Builds the filter groups shared by the modules' list views.
 */
public class FilterUtil {

    /**
     * A group that filters items by how many days ago the given date lies: today, the last 7, 30
     * or 365 days. Items without a date match none of them.
     */
    public <T> FilterGroup<T> createDateFilterGroup(String name, Function<T, ? extends TemporalAccessor> dateGetter) {
        FilterGroup<T> group = new FilterGroup<>(name);
        group.getFilters().add(createDaysFilter("Today", 0, dateGetter));
        group.getFilters().add(createDaysFilter("Last 7 days", 7, dateGetter));
        group.getFilters().add(createDaysFilter("Last 30 days", 30, dateGetter));
        group.getFilters().add(createDaysFilter("Last 365 days", 365, dateGetter));
        return group;
    }

    private <T> Filter<T> createDaysFilter(String name, int days, Function<T, ? extends TemporalAccessor> dateGetter) {
        return new Filter<>(name) {
            @Override
            public boolean test(T item) {
                TemporalAccessor temporal = dateGetter.apply(item);
                if (temporal == null) {
                    return false;
                }
                LocalDate date = LocalDate.from(temporal);
                LocalDate today = LocalDate.now();
                return !date.isAfter(today) && !date.isBefore(today.minusDays(days));
            }
        };
    }
}
