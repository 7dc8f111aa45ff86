// Stand-in for the maker's MarketRole enum (uk.co.pelmedor.crm.market.model): the agent roles.
package uk.co.pelmedor.crm.market.model;

public enum MarketRole {
    HH_DATA_AGGREGATOR("Half hourly data aggregator"),
    HH_DATA_COLLECTOR("Half hourly data collector"),
    HH_METER_OPERATOR("Half hourly meter operator"),
    NON_HH_DATA_AGGREGATOR("Non half hourly data aggregator"),
    NON_HH_DATA_COLLECTOR("Non half hourly data collector"),
    NON_HH_METER_OPERATOR("Non half hourly meter operator"),
    PSR_AGENT("Priority services register agent");

    private final String description;

    MarketRole(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
