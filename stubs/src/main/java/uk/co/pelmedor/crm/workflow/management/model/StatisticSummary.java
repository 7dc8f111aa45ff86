// Stand-in for the maker's StatisticSummary model (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

public class StatisticSummary {
    private int totalCount;
    private long toDoCount;
    private long inProgressCount;
    private long closedCount;
    private int overdueCount;

    public StatisticSummary(int totalCount, long toDoCount, long inProgressCount, long closedCount, int overdueCount) {
        this.totalCount = totalCount;
        this.toDoCount = toDoCount;
        this.inProgressCount = inProgressCount;
        this.closedCount = closedCount;
        this.overdueCount = overdueCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public long getToDoCount() {
        return toDoCount;
    }

    public long getInProgressCount() {
        return inProgressCount;
    }

    public long getClosedCount() {
        return closedCount;
    }

    public int getOverdueCount() {
        return overdueCount;
    }
}
