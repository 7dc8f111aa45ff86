// Stand-in for the maker's reading validation status (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum BscValidationStatus {
    F("Failed"), U("Not validated"), V("Validated");

    private final String description;

    BscValidationStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
