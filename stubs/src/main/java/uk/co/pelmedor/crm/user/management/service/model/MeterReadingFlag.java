// Stand-in for the maker's meter reading flags (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum MeterReadingFlag {
    ;

    private final String description;

    MeterReadingFlag(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
