// Stand-in for the maker's Charge (uk.co.pelmedor.crm.billingengine.model).
package uk.co.pelmedor.crm.billingengine.model;

public class Charge {
    private double totalFee;
    private EnergyUnits unitsUsed;

    public double getTotalFee() {
        return totalFee;
    }

    public EnergyUnits getUnitsUsed() {
        return unitsUsed;
    }
}
