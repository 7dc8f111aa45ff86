package uk.co.pelmedor.desktop.ui.module.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import javafx.scene.control.ListCell;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.conversation.service.client.ConversationServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.BasicQuerySearchResults;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;

class CustomerJobsTest extends CustomerJobTest {

    @Test
    void twoCustomersAreRegisteredAndOneWithoutALastNameIsRefused() {
        module = openModule(CustomerManagementModule.class);
        register(Map.of("firstName", "Ada", "lastName", "Lovelace", "emailAddress", "ada@example.org"));
        await(() -> registered("Lovelace") == 1);
        register(Map.of("firstName", "Alan", "lastName", "Turing", "emailAddress", "alan@example.org"));
        await(() -> registered("Turing") == 1);

        register(Map.of("firstName", "Grace", "emailAddress", "grace@example.org"));
        press("SUBMIT");
        assertTrue(shell.getDialogs().stream().anyMatch(d -> "Customer Registration".equals(d.getTitle())));
        assertEquals(0, registered("Grace"));
    }

    /** Opens the registration form from the module's floating "+", fills it in and submits it. */
    private void register(Map<String, String> values) {
        click(from(shell).lookup(".floating-elements .floating-action-button").query(), 1);
        dialog("Customer Registration");
        FormView form = node(FormView.class, f -> f.getForm() != null);
        interact(() -> form.getForm().getPages().forEach(page -> page.getSections().forEach(section -> section.getFields().forEach(field -> {
            if (values.containsKey(field.getId())) {
                ((Field<?, String>) field).valueProperty().setValue(values.get(field.getId()));
            } else if (field.getId().equals("address")) {
                ((Field<?, Object>) field).valueProperty().setValue(body(service(UserServices.class).getAddress("ADDR-2")));
            }
        }))));
        submitForm();
    }

    private long registered(String name) {
        return body(service(UserServices.class).searchV2(name)).size();
    }

    @Test
    void aCustomerIsFoundByNameAndOpened() {
        module = openModule(CustomerManagementModule.class);
        interact(() -> module.setSearchPattern("Moss"));
        await(() -> lookup((ListCell<?> c) -> c.getItem() instanceof BasicQuerySearchResults r && "CUST-1001".equals(r.getId())).tryQuery().isPresent());
        ListCell<?> result = lookup((ListCell<?> c) -> c.getItem() instanceof BasicQuerySearchResults r && "CUST-1001".equals(r.getId())).query();
        click(result, 1);
        await(() -> module.getSessions().stream().anyMatch(s -> "CUST-1001".equals(s.getCustomer().getId())));
    }

    @Test
    void aNoteIsPostedAndAnEmptyOneRefused() {
        CustomerSession session = openCustomer("CUST-1001");
        int notes = body(service(ConversationServices.class).getCustomerConversations("CUST-1001")).size();
        TextArea text = node(TextArea.class, t -> t.getParent() != null && t.isEditable());
        interact(() -> text.setText("Called about the December bill"));
        press("POST");
        await(() -> session.getProductsPage().getConversations().stream().anyMatch(c -> "Called about the December bill".equals(c.getMessage())));
        assertEquals(notes + 1, body(service(ConversationServices.class).getCustomerConversations("CUST-1001")).size());

        press("POST");
        dialog("Missing Text");
        assertEquals(notes + 1, body(service(ConversationServices.class).getCustomerConversations("CUST-1001")).size());
    }
}
