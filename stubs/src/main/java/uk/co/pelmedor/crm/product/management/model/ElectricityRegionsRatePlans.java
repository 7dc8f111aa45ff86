// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans: an electricity rate plan with its own prices per distribution region.
package uk.co.pelmedor.crm.product.management.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;

public class ElectricityRegionsRatePlans extends RatePlanLite {
    private Map<ElectricityDistributionRegion, ElectricityRatePlanDetails> regionPlans = new HashMap<>();
    private List<ElectricityPriceFactor> priceFactors = new ArrayList<>();
    private Map<String, Object> additionalProperties = new HashMap<>();

    public Map<ElectricityDistributionRegion, ElectricityRatePlanDetails> getRegionPlans() {
        return regionPlans;
    }

    public List<ElectricityPriceFactor> getPriceFactors() {
        return priceFactors;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }
}
