// Stand-in for the maker's AssignmentType (uk.co.pelmedor.crm.billingengine.model).
package uk.co.pelmedor.crm.billingengine.model;

public enum AssignmentType {
    REGULAR_BILL
}
