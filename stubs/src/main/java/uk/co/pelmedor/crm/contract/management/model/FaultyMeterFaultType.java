// Stand-in for the maker's FaultyMeterFaultType (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

public enum FaultyMeterFaultType {
    POWER_LOSS("Power loss");

    private final String description;

    FaultyMeterFaultType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
