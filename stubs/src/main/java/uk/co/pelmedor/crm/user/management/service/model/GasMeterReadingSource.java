// Stand-in for the maker's gas meter reading sources (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum GasMeterReadingSource {
    ;

    private final String description;

    GasMeterReadingSource(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
