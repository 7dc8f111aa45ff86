// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.GasRatePlan.
package uk.co.pelmedor.crm.product.management.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GasRatePlan extends RatePlanLite {
    private Double baseRate;
    private Double standingCharge;
    private List<GasPriceFactor> priceFactors = new ArrayList<>();
    private Map<String, Object> additionalProperties = new HashMap<>();

    public Double getBaseRate() {
        return baseRate;
    }

    public void setBaseRate(Double baseRate) {
        this.baseRate = baseRate;
    }

    public Double getStandingCharge() {
        return standingCharge;
    }

    public void setStandingCharge(Double standingCharge) {
        this.standingCharge = standingCharge;
    }

    public List<GasPriceFactor> getPriceFactors() {
        return priceFactors;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }
}
