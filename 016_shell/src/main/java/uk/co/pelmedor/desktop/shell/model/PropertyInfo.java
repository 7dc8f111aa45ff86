/*
 * Describes one property by name, value, declared type and a constant flag that defaults to false.
 */
package uk.co.pelmedor.desktop.shell.model;

/**
 * One field (or collection element) of an analysed object, with its declared type.
 */
public class PropertyInfo extends BaseInfo {

    private Class<?> type;
    private boolean constant;

    public PropertyInfo() {
    }

    /**
     * Sets name, value and type; constant stays false.
     */
    public PropertyInfo(String variableName, Class<?> type, Object value) {
        setVariableName(variableName);
        setValue(value);
        this.type = type;
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }

    public boolean isConstant() {
        return constant;
    }

    public void setConstant(boolean constant) {
        this.constant = constant;
    }
}
