// Stand-in for the maker's MeasurementClass enum (uk.co.pelmedor.crm.market.model): the electricity
// measurement classes A to G.
package uk.co.pelmedor.crm.market.model;

import java.util.Arrays;

public enum MeasurementClass {
    A("Non half hourly metered"),
    B("Non half hourly unmetered"),
    C("Half hourly metered in 100kW premises"),
    D("Half hourly unmetered"),
    E("Half hourly metered below 100kW premises with current transformer"),
    F("Half hourly metered below 100kW domestic premises"),
    G("Half hourly metered below 100kW premises, whole current, not domestic");

    private final String description;

    MeasurementClass(String description) {
        this.description = description;
    }

    public String getClassId() {
        return name();
    }

    public String getDescription() {
        return description;
    }

    /** The class with the given id, or null. */
    public static MeasurementClass parse(String classId) {
        return Arrays.stream(values()).filter(c -> c.name().equalsIgnoreCase(classId)).findFirst().orElse(null);
    }
}
