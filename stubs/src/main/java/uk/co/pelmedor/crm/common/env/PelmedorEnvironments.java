// Stand-in for the maker's environment lookup (uk.co.pelmedor.crm.common.env): the environment is named
// by the system property pelmedor.env (dev or production, any case); production when it is not set.
package uk.co.pelmedor.crm.common.env;

import java.util.Locale;
import java.util.function.Supplier;

public final class PelmedorEnvironments implements Supplier<EnvironmentDefinition<PelmedorEnvironment>> {

    private static final PelmedorEnvironments INSTANCE = new PelmedorEnvironments();

    private PelmedorEnvironments() {
    }

    public static PelmedorEnvironments getInstance() {
        return INSTANCE;
    }

    @Override
    public EnvironmentDefinition<PelmedorEnvironment> get() {
        String name = System.getProperty("pelmedor.env", PelmedorEnvironment.PRODUCTION.name());
        return new EnvironmentDefinition<>(PelmedorEnvironment.valueOf(name.trim().toUpperCase(Locale.ROOT)));
    }
}
