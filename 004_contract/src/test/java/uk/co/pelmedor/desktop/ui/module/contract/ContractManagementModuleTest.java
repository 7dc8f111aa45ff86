package uk.co.pelmedor.desktop.ui.module.contract;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.google.inject.Guice;
import com.google.inject.Injector;

import javafx.scene.Scene;
import javafx.stage.Stage;

import org.apache.commons.configuration2.XMLConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.remote.RemoteServices;
import uk.co.pelmedor.desktop.shell.ModuleView;
import uk.co.pelmedor.desktop.shell.util.ModulesManager;

@ExtendWith(ApplicationExtension.class)
class ContractManagementModuleTest {

    private ModuleView<?> view;

    @Start
    void start(Stage stage) {
        // Bound as the program binds them: the modules that ServiceLoader finds, each as its own instance.
        ModulesManager modulesManager = new ModulesManager();
        Injector injector = Guice.createInjector(new RemoteServices(), binder -> {
            binder.bind(XMLConfiguration.class).toInstance(new XMLConfiguration());
            binder.bind(ModulesManager.class).toInstance(modulesManager);
            binder.bind(ContractManagementModule.class).toInstance(module(modulesManager));
        });
        CrmShell shell = injector.getInstance(CrmShell.class);
        shell.setContext(injector);
        ContractManagementModule module = module(modulesManager);
        view = module.createView();
        stage.setScene(new Scene(view, 1024, 768));
        stage.show();
    }

    private static ContractManagementModule module(ModulesManager modulesManager) {
        return modulesManager.getModules().stream().filter(ContractManagementModule.class::isInstance).map(ContractManagementModule.class::cast).findFirst().orElseThrow();
    }

    @Test
    void theModuleIsFoundAndShowsItsMainView() {
        assertInstanceOf(ContractManagementModuleView.class, view);
    }
}
