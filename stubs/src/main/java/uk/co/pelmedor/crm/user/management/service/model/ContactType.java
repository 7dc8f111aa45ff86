// Stand-in for the maker's kinds of customer contact (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum ContactType {
    PRIMARY("Primary"), SECONDARY("Secondary"), EMERGENCY("Emergency");

    private final String type;

    ContactType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
