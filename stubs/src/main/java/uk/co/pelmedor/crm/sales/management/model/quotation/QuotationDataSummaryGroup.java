// Stand-in for the maker's QuotationDataSummaryGroup model (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

import java.util.List;

public class QuotationDataSummaryGroup {
    private int year;
    private QuotationGeneralSummary generalSummary;
    private List<QuotationSeasonalSummary> seasonalSummary;
    private QuotationYearlySummary yearlySummary;
    private QuotationMonthlySummary monthlySummary;
    private QuotationDailySummary dailySummary;

    public int getYear() {
        return year;
    }

    public QuotationGeneralSummary getGeneralSummary() {
        return generalSummary;
    }

    public List<QuotationSeasonalSummary> getSeasonalSummary() {
        return seasonalSummary;
    }

    public QuotationYearlySummary getYearlySummary() {
        return yearlySummary;
    }

    public QuotationMonthlySummary getMonthlySummary() {
        return monthlySummary;
    }

    public QuotationDailySummary getDailySummary() {
        return dailySummary;
    }
}
