// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.RateCriteriaConditionConfigs: the config of each rate criteria type.
package uk.co.pelmedor.crm.product.management.model;

import java.util.List;
import java.util.Map;
import uk.co.pelmedor.crm.common.conditions.CriteriaRelType;

public class RateCriteriaConditionConfigs {
    private static final Map<RateCriteriaType, RateCriteriaConditionConfig> CONFIGS = Map.of(
            RateCriteriaType.CONSUMPTION, new RateCriteriaConditionConfig(List.of(CriteriaRelType.BETWEEN, CriteriaRelType.STRICTLY_BETWEEN), List.of(), Double.class, "kWh"));

    public static RateCriteriaConditionConfig get(RateCriteriaType type) {
        return CONFIGS.get(type);
    }
}
