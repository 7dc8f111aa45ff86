// Stand-in for the maker's QuotationGeneralSummary model (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

import java.time.LocalDate;

public class QuotationGeneralSummary {
    private double totalAmountUsed;
    private double averageMonthlyUsage;
    private double averageDailyUsage;
    private double highestDailyUsage;
    private double lowestDailyUsage;
    private LocalDate dayWithLowest;

    public double getTotalAmountUsed() {
        return totalAmountUsed;
    }

    public double getAverageMonthlyUsage() {
        return averageMonthlyUsage;
    }

    public double getAverageDailyUsage() {
        return averageDailyUsage;
    }

    public double getHighestDailyUsage() {
        return highestDailyUsage;
    }

    public double getLowestDailyUsage() {
        return lowestDailyUsage;
    }

    public LocalDate getDayWithLowest() {
        return dayWithLowest;
    }
}
