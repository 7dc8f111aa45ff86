// Stand-in for the maker's proposed status of a disputed reading (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum ProposedMeterReadingStatus {
    P("Proposed");

    private final String description;

    ProposedMeterReadingStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
