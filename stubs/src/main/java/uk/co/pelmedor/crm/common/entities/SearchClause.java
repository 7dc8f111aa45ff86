// Stand-in for the maker's search condition (uk.co.pelmedor.crm.common.entities): a parameter, an
// operator (IN, EQUALS, LIKE, AFTER, BEFORE) and the value to compare with.
package uk.co.pelmedor.crm.common.entities;

public class SearchClause {

    private final SearchParameter parameter;
    private final String operator;
    private final Object value;

    public SearchClause(SearchParameter parameter, String operator, Object value) {
        this.parameter = parameter;
        this.operator = operator;
        this.value = value;
    }

    public SearchParameter getParameter() {
        return parameter;
    }

    public String getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }
}
