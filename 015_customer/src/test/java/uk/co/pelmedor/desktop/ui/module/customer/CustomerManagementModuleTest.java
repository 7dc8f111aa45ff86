package uk.co.pelmedor.desktop.ui.module.customer;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Platform;

import org.apache.commons.configuration2.XMLConfiguration;
import org.junit.jupiter.api.Test;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.remote.RemoteServices;
import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.shell.util.ModulesManager;

class CustomerManagementModuleTest {

    private static <T> T onFx(Supplier<T> supplier) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(supplier.get());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    @Test
    void theShellFindsTheModuleAndTheModuleCreatesItsView() throws Exception {
        try {
            Platform.startup(() -> {});
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test class
        }
        // As UIInstance does: the modules that ServiceLoader finds are bound to themselves.
        ModulesManager modulesManager = new ModulesManager();
        CustomerManagementModule module = (CustomerManagementModule) modulesManager.getModules().stream()
                .filter(CustomerManagementModule.class::isInstance).findFirst().orElseThrow();
        Injector injector = Guice.createInjector(new RemoteServices(), binder -> {
            binder.bind(XMLConfiguration.class).toInstance(new XMLConfiguration());
            binder.bind(ModulesManager.class).toInstance(modulesManager);
            binder.bind(CustomerManagementModule.class).toInstance(module);
            binder.bind(Shell.class).to(CrmShell.class);
        });
        com.airhacks.afterburner.injection.Injector.setInstanceSupplier(injector::getInstance);
        CrmShell shell = onFx(() -> {
            CrmShell crmShell = injector.getInstance(CrmShell.class);
            crmShell.setContext(injector);
            return crmShell;
        });

        assertTrue(shell.getModules().contains(module));
        assertSame(shell, module.getShell());
        assertNotNull(onFx(module::createView));
    }
}
