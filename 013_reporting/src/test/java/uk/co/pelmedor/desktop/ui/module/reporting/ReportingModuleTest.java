package uk.co.pelmedor.desktop.ui.module.reporting;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.apache.commons.configuration2.XMLConfiguration;
import org.junit.jupiter.api.Test;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.remote.RemoteServices;
import uk.co.pelmedor.desktop.shell.util.ModulesManager;

class ReportingModuleTest {

    @Test
    void theShellFindsTheModuleAndTheModuleCreatesItsView() throws Exception {
        try {
            Platform.startup(() -> {});
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test class
        }
        // Bound as the program binds it, so the views get the module that the shell holds.
        ModulesManager modulesManager = new ModulesManager();
        ReportingModule module = modulesManager.getModules().stream()
                .filter(ReportingModule.class::isInstance).map(ReportingModule.class::cast).findFirst().orElseThrow();
        Injector injector = Guice.createInjector(new RemoteServices(), binder -> {
            binder.bind(XMLConfiguration.class).toInstance(new XMLConfiguration());
            binder.bind(ModulesManager.class).toInstance(modulesManager);
            binder.bind(ReportingModule.class).toInstance(module);
        });

        CompletableFuture<Object> view = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                CrmShell shell = injector.getInstance(CrmShell.class);
                shell.setContext(injector);
                assertSame(shell, module.getShell());
                view.complete(module.createView());
            } catch (Throwable t) {
                view.completeExceptionally(t);
            }
        });
        assertNotNull(view.get(30, TimeUnit.SECONDS));
    }
}
