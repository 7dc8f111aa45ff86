// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.ElectricityTariff.
package uk.co.pelmedor.crm.product.management.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectricityTariff extends Tariff {
    private boolean halfHourlyCharging;
    private SupplyDirection supplyDirection;
    private List<TariffFeature> tariffFeatures = new ArrayList<>();
    private Map<ElectricityRatePlanAssignmentKey, RatePlanAssignment> ratePlanAssignments = new HashMap<>();

    public boolean isHalfHourlyCharging() {
        return halfHourlyCharging;
    }

    public void setHalfHourlyCharging(boolean halfHourlyCharging) {
        this.halfHourlyCharging = halfHourlyCharging;
    }

    public SupplyDirection getSupplyDirection() {
        return supplyDirection;
    }

    public void setSupplyDirection(SupplyDirection supplyDirection) {
        this.supplyDirection = supplyDirection;
    }

    public List<TariffFeature> getTariffFeatures() {
        return tariffFeatures;
    }

    public Map<ElectricityRatePlanAssignmentKey, RatePlanAssignment> getRatePlanAssignments() {
        return ratePlanAssignments;
    }
}
