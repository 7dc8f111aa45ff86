/*
 * Plain mutable holder of a variable name and its value, both null until set.
 */
package uk.co.pelmedor.desktop.shell.model;

/**
 * A named value shown by the object properties view.
 */
public abstract class BaseInfo {

    private String variableName;
    private Object value;

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
