package uk.co.pelmedor.desktop.crmshell.model;

/**
 * One condition of a property search: property, operator and the value to compare with.
 */
public class PropertySearchItem {

    /**
     * All fields start null until set.
     */
    private PropertyDefinition property;
    private SearchOperator operator;
    /**
     * May stay null for operators whose isRequiredValue is false.
     */
    private Object value;

    public PropertyDefinition getProperty() {
        return property;
    }

    public void setProperty(PropertyDefinition property) {
        this.property = property;
    }

    public SearchOperator getOperator() {
        return operator;
    }

    public void setOperator(SearchOperator operator) {
        this.operator = operator;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
