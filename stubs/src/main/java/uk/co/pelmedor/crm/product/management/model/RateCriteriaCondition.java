// Stand-in for the maker's product management model uk.co.pelmedor.crm.product.management.model.RateCriteriaCondition: a condition under which a rate tier applies.
package uk.co.pelmedor.crm.product.management.model;

import uk.co.pelmedor.crm.common.conditions.CriteriaRelType;

public class RateCriteriaCondition {
    private String name;
    private RateCriteriaType rateCriteriaType;
    private CriteriaRelType criteriaRelType;
    private Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RateCriteriaType getRateCriteriaType() {
        return rateCriteriaType;
    }

    public void setRateCriteriaType(RateCriteriaType rateCriteriaType) {
        this.rateCriteriaType = rateCriteriaType;
    }

    public CriteriaRelType getCriteriaRelType() {
        return criteriaRelType;
    }

    public void setCriteriaRelType(CriteriaRelType criteriaRelType) {
        this.criteriaRelType = criteriaRelType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
