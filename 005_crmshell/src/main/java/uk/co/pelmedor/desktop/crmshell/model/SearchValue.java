package uk.co.pelmedor.desktop.crmshell.model;

/**
 * One of the fixed values a property can be searched for.
 */
public class SearchValue {

    /**
     * No setter or constructor sets it, so it starts null.
     */
    private Object value;

    public Object getValue() {
        return value;
    }
}
