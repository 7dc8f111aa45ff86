// Stand-in for the maker's model Owner (uk.co.pelmedor.crm.event.management.model).
package uk.co.pelmedor.crm.event.management.model;

public class Owner {

    public enum OwnerType {
        CUSTOMER
    }

    private OwnerType ownerType;
    private String ownerId;

    public Owner(OwnerType ownerType, String ownerId) {
        this.ownerType = ownerType;
        this.ownerId = ownerId;
    }
}
