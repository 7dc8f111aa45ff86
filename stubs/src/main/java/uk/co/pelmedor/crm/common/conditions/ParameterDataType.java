// Stand-in for the maker's data types of a condition parameter (uk.co.pelmedor.crm.common.conditions).
package uk.co.pelmedor.crm.common.conditions;

public enum ParameterDataType {
    BOOLEAN, NUMBER, TEXT
}
