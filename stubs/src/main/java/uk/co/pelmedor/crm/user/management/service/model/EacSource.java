// Stand-in for the maker's enum EacSource (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum EacSource {
    MANUAL_ENTRY
}
