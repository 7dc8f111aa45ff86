// Stand-in for the maker's meter reading reason codes (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum MeterReadingReasonCode {
    ;

    private final String description;

    MeterReadingReasonCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
