/**
 * Opens the agents UI module to reflection, pulls in the shell, Guava, Commons Lang and JavaFX
 * modules, and registers AgentsModule as a ShellModule provider.
 */
open module crm.desktop.ui.module.agents {
    requires crm.desktop.ui.shell.crm;
    requires crm.desktop.ui.shell;
    requires com.google.common;
    requires org.apache.commons.lang3;
    requires javafx.controls;
    exports uk.co.pelmedor.desktop.ui.module.agents;
    provides uk.co.pelmedor.desktop.shell.ShellModule
            with uk.co.pelmedor.desktop.ui.module.agents.AgentsModule;
}
