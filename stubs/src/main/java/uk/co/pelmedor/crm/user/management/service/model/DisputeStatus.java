// Stand-in for the maker's enum DisputeStatus (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum DisputeStatus {
    RAISED
}
