// Stand-in for the maker's StatisticsQueryResponse model (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

import java.util.EnumMap;

public class StatisticsQueryResponse {
    private EnumMap<StatisticsTypes, StatisticSummary> entityStatistics = new EnumMap<>(StatisticsTypes.class);

    public EnumMap<StatisticsTypes, StatisticSummary> getEntityStatistics() {
        return entityStatistics;
    }
}
