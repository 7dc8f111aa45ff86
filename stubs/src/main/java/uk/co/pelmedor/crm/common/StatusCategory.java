// Stand-in for the maker's StatusCategory enum (uk.co.pelmedor.crm.common).
package uk.co.pelmedor.crm.common;

public enum StatusCategory {
    NEUTRAL, OK, WARNING, ERROR
}
