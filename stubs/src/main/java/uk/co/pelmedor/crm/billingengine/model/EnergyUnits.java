// Stand-in for the maker's EnergyUnits (uk.co.pelmedor.crm.billingengine.model).
package uk.co.pelmedor.crm.billingengine.model;

public class EnergyUnits {
    private String registerId;
    private Double to;
    private String toReadingType;

    public String getRegisterId() {
        return registerId;
    }

    public Double getTo() {
        return to;
    }

    public String getToReadingType() {
        return toReadingType;
    }
}
