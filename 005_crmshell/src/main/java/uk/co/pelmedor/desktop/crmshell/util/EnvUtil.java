/*
 * Reports whether the application is running in the DEV environment. The environment is read from
 * the shared PelmedorEnvironments instance on every call, not cached.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import uk.co.pelmedor.crm.common.env.EnvironmentDefinition;
import uk.co.pelmedor.crm.common.env.PelmedorEnvironment;
import uk.co.pelmedor.crm.common.env.PelmedorEnvironments;

public final class EnvUtil {

    public static boolean isDev() {
        EnvironmentDefinition<PelmedorEnvironment> environmentDefinition = PelmedorEnvironments.getInstance().get();
        PelmedorEnvironment env = environmentDefinition.env();

        return env.equals(PelmedorEnvironment.DEV);
    }
}
