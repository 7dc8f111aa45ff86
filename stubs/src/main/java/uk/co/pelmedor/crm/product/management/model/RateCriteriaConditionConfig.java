// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.RateCriteriaConditionConfig: what a rate criteria condition of a type may hold.
package uk.co.pelmedor.crm.product.management.model;

import java.util.List;
import uk.co.pelmedor.crm.common.conditions.CriteriaRelType;

public class RateCriteriaConditionConfig {
    private List<CriteriaRelType> allowedRelationshipTypes;
    private List<?> allowedValues;
    private Class<?> allowedValuesType;
    private String unit;

    public RateCriteriaConditionConfig(List<CriteriaRelType> allowedRelationshipTypes, List<?> allowedValues, Class<?> allowedValuesType, String unit) {
        this.allowedRelationshipTypes = allowedRelationshipTypes;
        this.allowedValues = allowedValues;
        this.allowedValuesType = allowedValuesType;
        this.unit = unit;
    }

    public List<CriteriaRelType> getAllowedRelationshipTypes() {
        return allowedRelationshipTypes;
    }

    public List<?> getAllowedValues() {
        return allowedValues;
    }

    public Class<?> getAllowedValuesType() {
        return allowedValuesType;
    }

    public String getUnit() {
        return unit;
    }
}
