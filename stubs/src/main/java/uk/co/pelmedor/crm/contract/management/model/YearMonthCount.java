// Stand-in for the maker's YearMonthCount (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.YearMonth;

public class YearMonthCount {
    private YearMonth yearMonth;
    private int count;

    public YearMonth getYearMonth() {
        return yearMonth;
    }

    public int getCount() {
        return count;
    }
}
