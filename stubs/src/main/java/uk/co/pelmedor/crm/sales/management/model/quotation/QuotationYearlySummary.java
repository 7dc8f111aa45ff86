// Stand-in for the maker's QuotationYearlySummary model (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

import java.util.List;

public class QuotationYearlySummary {
    private List<WeeklyTotal> weeklyTotals;

    public List<WeeklyTotal> getWeeklyTotals() {
        return weeklyTotals;
    }


    public static class WeeklyTotal {

        private String startOfWeek;
        private double weeklyTotal;

        public String getStartOfWeek() {
            return startOfWeek;
        }

        public double getWeeklyTotal() {
            return weeklyTotal;
        }
    }
}
