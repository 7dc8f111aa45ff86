// Stand-in for the maker's SettlementPeriodTimeBlocks (uk.co.pelmedor.crm.market.model): the 48
// half-hour settlement periods of a day and lookups on them.
package uk.co.pelmedor.crm.market.model;

import java.time.LocalTime;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.IntStream;

public final class SettlementPeriodTimeBlocks {

    private static final int DAY = 24 * 60;

    private static final List<TimeBlock> PERIODS = IntStream.range(0, 48)
            .mapToObj(i -> new TimeBlock(LocalTime.MIDNIGHT.plusMinutes(30L * i), LocalTime.MIDNIGHT.plusMinutes(30L * (i + 1))))
            .toList();

    public static final TimeBlock SETTLEMENT_PERIOD_01 = PERIODS.getFirst();
    public static final TimeBlock SETTLEMENT_PERIOD_48 = PERIODS.getLast();

    private SettlementPeriodTimeBlocks() {
    }

    public static List<TimeBlock> allSettlementPeriodBlocks() {
        return PERIODS;
    }

    public static TimeBlock getMatchingStartBlock(LocalTime time) {
        return PERIODS.stream().filter(p -> p.getStartTime().equals(time)).findFirst().orElse(null);
    }

    public static TimeBlock getMatchingEndBlock(LocalTime time) {
        return PERIODS.stream().filter(p -> p.getEndTime().equals(time)).findFirst().orElse(null);
    }

    /**
     * The settlement periods that lie within the block; a block whose end is not after its start runs
     * past midnight. The flags say whether a period may start at the block's start and end at its end.
     */
    public static SortedSet<TimeBlock> getBlocksInBlock(TimeBlock block, boolean includeStart, boolean includeEnd) {
        SortedSet<TimeBlock> result = new TreeSet<>();
        if (block == null || block.getStartTime() == null || block.getEndTime() == null) {
            return result;
        }
        int start = block.getStartTime().toSecondOfDay() / 60;
        int end = block.getEndTime().toSecondOfDay() / 60;
        if (end <= start) {
            end += DAY;
        }
        for (int i = 0; i < PERIODS.size(); i++) {
            for (int shift : new int[] {0, DAY}) {
                int periodStart = i * 30 + shift;
                int periodEnd = periodStart + 30;
                if ((includeStart ? periodStart >= start : periodStart > start) && (includeEnd ? periodEnd <= end : periodEnd < end)) {
                    result.add(PERIODS.get(i));
                }
            }
        }
        return result;
    }

    public static SortedSet<TimeBlock> intersect(SortedSet<TimeBlock> a, SortedSet<TimeBlock> b) {
        SortedSet<TimeBlock> result = new TreeSet<>(a);
        result.retainAll(b);
        return result;
    }
}
