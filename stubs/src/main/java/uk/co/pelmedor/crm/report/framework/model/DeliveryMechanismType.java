// Stand-in for the maker's DeliveryMechanismType enum (uk.co.pelmedor.crm.report.framework.model). The
// program names none of its constants.
package uk.co.pelmedor.crm.report.framework.model;

public enum DeliveryMechanismType {
}
