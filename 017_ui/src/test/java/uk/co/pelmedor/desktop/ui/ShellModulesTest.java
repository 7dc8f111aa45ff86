package uk.co.pelmedor.desktop.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.stage.Screen;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.desktop.crmshell.ProgramTest;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;
import uk.co.pelmedor.desktop.ui.module.customer.view.search.CustomerSearchView;

// The shell with the module parts on the class path, as the program starts it.
class ShellModulesTest extends ProgramTest {

    @Test
    void theCustomerModulesFloatingPlusOpensTheRegistrationForm() {
        openModule(CustomerManagementModule.class);
        Button plus = lookup(".floating-elements .floating-action-button").query();
        // the "+" sits in the window's bottom-right corner: that corner is moved onto the screen
        Window window = plus.getScene().getWindow();
        Rectangle2D screen = Screen.getPrimary().getBounds();
        interact(() -> window.setX(screen.getMaxX() - window.getWidth()));
        interact(() -> window.setY(screen.getMaxY() - window.getHeight()));
        clickOn(plus);
        await(() -> shell.getDialogs().stream().anyMatch(dialog -> "Customer Registration".equals(dialog.getTitle())));
    }

    @Test
    void aModuleClosedAndOpenedAgainShowsItsSearchPageAndSessions() {
        CustomerManagementModule module = openModule(CustomerManagementModule.class);
        interact(() -> module.showCustomer("CUST-1001"));
        await(() -> lookup(".customer-session-view").tryQuery().isPresent());

        interact(() -> shell.closeModule(module));
        openModule(CustomerManagementModule.class);
        CustomerSearchView search = lookup(".customer-search-view").query();
        assertTrue(search.isVisible() && search.getScene() != null && search.getParent() == module.getView());

        interact(() -> module.showCustomer("CUST-1001"));
        await(() -> lookup(".customer-session-view").tryQuery().map(view -> view.getParent() == module.getView()).orElse(false));
    }
}
