// Stand-in for the maker's DeliveryMechanismType enum (uk.co.pelmedor.crm.report.framework.model): the
// ways a report is delivered.
package uk.co.pelmedor.crm.report.framework.model;

public enum DeliveryMechanismType {
    EMAIL, SFTP
}
