package uk.co.pelmedor.desktop.ui.module.dataingestion.launchpad;

import com.flexganttfx.model.util.TimeInterval;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * The time ranges already loaded, kept merged and ordered by start (start to end, end exclusive),
 * so the parts of a new range that still need loading can be found.
 */
public class IntervalTree {
    /**
     * Key is a range start and value its exclusive end. Stored ranges never overlap or touch,
     * because touching ones are merged when added.
     */
    private final TreeMap<Instant, Instant> covered = new TreeMap<>();

    public void addAll(Collection<TimeInterval> intervals) {
        for (TimeInterval interval : intervals) {
            Instant start = interval.getStartTime();
            Instant end = interval.getEndTime();
            // A stored range that reaches the new start is merged into it, and so is every stored
            // range starting within it.
            Map.Entry<Instant, Instant> before = covered.floorEntry(start);
            // A stored range that ends exactly at the new start counts as reaching it, so [1,3)
            // and [3,5) become [1,5).
            if (before != null && !before.getValue().isBefore(start)) {
                start = before.getKey();
            }
            // Inclusive at both ends: a stored range that starts where the new one ends is
            // absorbed too. The floor entry merged above falls in this view again, since its key
            // is now start.
            NavigableMap<Instant, Instant> overlapping = covered.subMap(start, true, end, true);
            for (Instant overlappingEnd : overlapping.values()) {
                if (overlappingEnd.isAfter(end)) {
                    end = overlappingEnd;
                }
            }
            // Clearing the view removes those entries from covered itself.
            overlapping.clear();
            covered.put(start, end);
        }
    }

    /**
     * The gaps of the given range that no stored range covers, in order; empty when all of it is
     * covered.
     */
    public Collection<TimeInterval> getUnusedTimeIntervals(TimeInterval interval) {
        List<TimeInterval> unused = new ArrayList<>();
        Instant cursor = interval.getStartTime();
        Instant end = interval.getEndTime();
        // Entries come in start order and are disjoint, so the cursor only moves forward. Stored
        // [2,4) and [6,8) with a query of [1,10) give [1,2), [4,6) and [8,10).
        for (Map.Entry<Instant, Instant> entry : covered.entrySet()) {
            if (!entry.getKey().isBefore(end)) {
                break;
            }
            // A range ending at or before the cursor adds nothing and is skipped.
            if (entry.getValue().isAfter(cursor)) {
                if (entry.getKey().isAfter(cursor)) {
                    unused.add(new TimeInterval(cursor, entry.getKey()));
                }
                cursor = entry.getValue();
            }
        }
        if (cursor.isBefore(end)) {
            unused.add(new TimeInterval(cursor, end));
        }
        return unused;
    }

    public void clear() {
        covered.clear();
    }
}
