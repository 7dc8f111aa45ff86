// Stand-in for the maker's AgeOfDebt (uk.co.pelmedor.crm.debt.management.model).
package uk.co.pelmedor.crm.debt.management.model;

public enum AgeOfDebt {
    ALL(0, Integer.MAX_VALUE),
    VERY_OLD(365, Integer.MAX_VALUE),
    OLD(151, 364),
    MIDDLE(91, 150),
    YOUNG(50, 90),
    VERY_YOUNG(0, 49);

    private final int start;
    private final int end;

    AgeOfDebt(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
