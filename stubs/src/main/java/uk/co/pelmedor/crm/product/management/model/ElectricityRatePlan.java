// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan.
package uk.co.pelmedor.crm.product.management.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectricityRatePlan extends RatePlanLite {
    private Map<ProfileClass, List<Rate>> rates = new HashMap<>();
    private List<ElectricityPriceFactor> priceFactors = new ArrayList<>();
    private Map<String, Object> additionalProperties = new HashMap<>();

    public Map<ProfileClass, List<Rate>> getRates() {
        return rates;
    }

    public List<ElectricityPriceFactor> getPriceFactors() {
        return priceFactors;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }
}
