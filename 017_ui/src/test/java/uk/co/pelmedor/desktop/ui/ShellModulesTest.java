package uk.co.pelmedor.desktop.ui;

import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.stage.Screen;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.desktop.crmshell.ProgramTest;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;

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
}
