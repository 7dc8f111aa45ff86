// Stand-in for the maker's deployment mode of the organisation (uk.co.pelmedor.crm.organisation.service.model).
package uk.co.pelmedor.crm.organisation.service.model;

import java.util.Arrays;

public enum DeploymentMode {
    VENDOR;

    /** The mode with the given name (any case), or null when the name is no known mode. */
    public static DeploymentMode parse(String mode) {
        return Arrays.stream(values()).filter(m -> m.name().equalsIgnoreCase(mode)).findFirst().orElse(null);
    }
}
