// Stand-in for the maker's local status of a meter reading (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum LocalMeterReadingStatus {
    ACTIVE, HIDDEN, DELETED, OVERRIDDEN
}
