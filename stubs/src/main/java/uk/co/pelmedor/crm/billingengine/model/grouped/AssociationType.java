// Stand-in for the maker's AssociationType (uk.co.pelmedor.crm.billingengine.model.grouped).
package uk.co.pelmedor.crm.billingengine.model.grouped;

public enum AssociationType {
    OWNS, MEMBER
}
