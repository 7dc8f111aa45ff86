// Stand-in for the maker's enum ConditionOutcome (uk.co.pelmedor.crm.common.conditions).
package uk.co.pelmedor.crm.common.conditions;

public enum ConditionOutcome {
    SUCCESS, FAILURE, PENDING, ERROR
}
