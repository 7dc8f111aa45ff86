// Stand-in for the maker's EnergisationStatus enum (uk.co.pelmedor.crm.market.model).
package uk.co.pelmedor.crm.market.model;

import java.util.Arrays;

public enum EnergisationStatus {
    D("De-energised"), E("Energised");

    private final String description;

    EnergisationStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** The status with the given code, or null. */
    public static EnergisationStatus parse(String code) {
        return Arrays.stream(values()).filter(s -> s.name().equalsIgnoreCase(code)).findFirst().orElse(null);
    }
}
