// Stand-in for the maker's model Contacts (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public class Contacts {

    private Contact emergency;
    private Contact primary;
    private Contact secondary;

    public Contact getEmergency() {
        return emergency;
    }

    public Contact getPrimary() {
        return primary;
    }

    public void setPrimary(Contact primary) {
        this.primary = primary;
    }

    public Contact getSecondary() {
        return secondary;
    }
}
