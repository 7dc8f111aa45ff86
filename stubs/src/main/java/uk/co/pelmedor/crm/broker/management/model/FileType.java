// Stand-in for the maker's FileType enum (uk.co.pelmedor.crm.broker.management.model).
package uk.co.pelmedor.crm.broker.management.model;

public enum FileType {
    CSV, TXT, XML
}
