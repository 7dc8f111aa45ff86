// Stand-in for the maker's change of supplier reading rejection codes (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum CosReadingRejectionCode {
    ;

    private final String description;

    CosReadingRejectionCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
