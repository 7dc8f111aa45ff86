// Stand-in for the maker's figures about an industry agent (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

import uk.co.pelmedor.crm.contract.management.model.YearMonthCount;

import java.util.List;

/**
 * Record holding two lists of year-month counts, a monthly average and six integer totals, each
 * with a get-prefixed accessor.
 */
public record AgentStatistics(List<YearMonthCount> trendAppointments, List<YearMonthCount> trendDeAppointments, double monthlyAverage, int numberOfAppointedMeters,
                              int numberOfDeAppointedMeters, int numberOfJobs, int numberOfControlledElectricityMeters,
                              int numberOfControlledGasMeters) {

    public List<YearMonthCount> getTrendAppointments() {
        return trendAppointments;
    }

    public List<YearMonthCount> getTrendDeAppointments() {
        return trendDeAppointments;
    }

    public double getMonthlyAverage() {
        return monthlyAverage;
    }

    public int getNumberOfAppointedMeters() {
        return numberOfAppointedMeters;
    }

    public int getNumberOfDeAppointedMeters() {
        return numberOfDeAppointedMeters;
    }

    public int getNumberOfJobs() {
        return numberOfJobs;
    }

    public int getNumberOfControlledElectricityMeters() {
        return numberOfControlledElectricityMeters;
    }

    public int getNumberOfControlledGasMeters() {
        return numberOfControlledGasMeters;
    }
}
