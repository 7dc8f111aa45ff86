// Stand-in for the maker's meter reading statuses (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum MeterReadingStatus {
    ;

    private final String description;

    MeterReadingStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
