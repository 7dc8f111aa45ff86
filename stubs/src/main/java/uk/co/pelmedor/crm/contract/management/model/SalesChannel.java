// Stand-in for the maker's SalesChannel (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

public enum SalesChannel {
    CRM_DESKTOP
}
