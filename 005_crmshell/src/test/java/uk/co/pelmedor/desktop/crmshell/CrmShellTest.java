package uk.co.pelmedor.desktop.crmshell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.user.management.service.model.Contact;

class CrmShellTest extends ProgramTest {

    @Test
    void anEmptyRequiredFieldIsRefusedAndAFilledOneSubmits() {
        List<Contact> submitted = new ArrayList<>();
        interact(() -> shell.showContactDialog("Contact", new Contact(), submitted::add));
        await(() -> lookup("SUBMIT").tryQuery().isPresent());

        clickOn("SUBMIT");
        assertTrue(submitted.isEmpty());
        assertEquals("Required field", lookup(".validation-error-message").<javafx.scene.text.Text>query().getText());

        clickOn(lookup(".form-view .text-field").<TextField>query()).write("Jane Doe");
        clickOn("SUBMIT");
        assertEquals("Jane Doe", submitted.getFirst().getContactName());
    }

    @Test
    void theMenuDrawerHoldsTheShellsItems() {
        interact(lookup("Menu").queryAs(ToggleButton.class)::fire);
        VBox items = lookup(".menu-drawer-items").query();
        assertTrue(items.isVisible());
        assertEquals(List.of("DTC Flow", "Upload Meter Readings ...", "Upload Registration Data ..."), items.getChildren().stream().map(item -> ((Labeled) item).getText()).toList());
    }
}
