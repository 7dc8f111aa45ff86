// Stand-in for the maker's QuotationSeasonalSummary model (uk.co.pelmedor.crm.sales.management.model.quotation).
package uk.co.pelmedor.crm.sales.management.model.quotation;

public class QuotationSeasonalSummary {
    private Season season;
    private double maxHourlyConsumption;
    private double minHourlyConsumption;
    private double averageDailyConsumption;
    private double yearlyAverage;
    private double monthlyAverage;

    public Season getSeason() {
        return season;
    }

    public double getMaxHourlyConsumption() {
        return maxHourlyConsumption;
    }

    public double getMinHourlyConsumption() {
        return minHourlyConsumption;
    }

    public double getAverageDailyConsumption() {
        return averageDailyConsumption;
    }

    public double getYearlyAverage() {
        return yearlyAverage;
    }

    public double getMonthlyAverage() {
        return monthlyAverage;
    }
}
