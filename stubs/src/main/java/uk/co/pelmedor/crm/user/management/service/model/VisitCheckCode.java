// Stand-in for the maker's meter visit check codes (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum VisitCheckCode {
    ;

    private final String description;

    VisitCheckCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
