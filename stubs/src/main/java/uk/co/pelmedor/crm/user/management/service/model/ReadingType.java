// Stand-in for the maker's meter reading types (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public enum ReadingType {
    C("Customer own reading"), D("Deemed"), O("Old supplier's estimated change of supplier reading"), P("Electronically collected"), MAB("Manual actual bill reading"), MEB("Manual estimated bill reading");

    private final String description;

    ReadingType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
