// Stand-in for the maker's enum CriteriaRelType (uk.co.pelmedor.crm.common.conditions).
package uk.co.pelmedor.crm.common.conditions;

public enum CriteriaRelType {
    BETWEEN, STRICTLY_BETWEEN
}
