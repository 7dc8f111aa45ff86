package uk.co.pelmedor.desktop.crmshell.model;

/**
 * Value kinds a property can hold; YES_NO is a boolean and OBJECT any other type.
 */
public enum PropertyType {

    TEXT, DECIMAL, INTEGER, DATE, YES_NO, OBJECT

}
