package uk.co.pelmedor.desktop.ui.module.broker;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.desktop.crmshell.ProgramTest;

class BrokerManagementModuleTest extends ProgramTest {

    @Test
    void theModuleIsFoundAndShowsItsMainView() {
        BrokerManagementModule module = openModule(BrokerManagementModule.class);
        assertInstanceOf(BrokerManagementModuleView.class, module.getView());
    }
}
