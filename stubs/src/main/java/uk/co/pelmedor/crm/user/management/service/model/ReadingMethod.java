// Stand-in for the maker's reading methods (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum ReadingMethod {
    ;

    private final String description;

    ReadingMethod(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
