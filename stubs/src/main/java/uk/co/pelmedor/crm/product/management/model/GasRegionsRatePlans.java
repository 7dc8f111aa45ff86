// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans: a gas rate plan with its own prices per distribution region.
package uk.co.pelmedor.crm.product.management.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import uk.co.pelmedor.crm.market.model.GasDistributionRegion;

public class GasRegionsRatePlans extends RatePlanLite {
    private Map<GasDistributionRegion, GasRatePlanDetails> regionPlans = new HashMap<>();
    private List<GasPriceFactor> priceFactors = new ArrayList<>();
    private Map<String, Object> additionalProperties = new HashMap<>();

    public Map<GasDistributionRegion, GasRatePlanDetails> getRegionPlans() {
        return regionPlans;
    }

    public List<GasPriceFactor> getPriceFactors() {
        return priceFactors;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }
}
