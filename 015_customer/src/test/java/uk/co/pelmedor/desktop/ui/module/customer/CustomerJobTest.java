package uk.co.pelmedor.desktop.ui.module.customer;

import com.dlsc.gemsfx.DialogPane;

import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuButton;


import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.GasSupplyContract;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.crmshell.ProgramTest;
import uk.co.pelmedor.desktop.crmshell.fields.MprnTextField;
import uk.co.pelmedor.desktop.crmshell.view.AddressEditor;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.ProductsAndServicesController;

/**
 * The customer module opened in the program, a customer's session on it, and the steps a user
 * takes on its pages: press a button, answer a dialog.
 */
abstract class CustomerJobTest extends ProgramTest {

    protected CustomerManagementModule module;

    protected CustomerSession openCustomer(String customerId) {
        module = openModule(CustomerManagementModule.class);
        CompletableFuture<CustomerSession> session = new CompletableFuture<>();
        interact(() -> module.showCustomer(customerId, session::complete));
        await(session::isDone);
        return session.join();
    }

    /** Opens the customer's electricity contract ESC-1001 in its drawer, as a double click on its card does. */
    protected void openElectricityContract() {
        openCustomer("CUST-1001");
        ElectricitySupplyContract contract = body(service(UserServices.class).getElectricitySupplyContractById("ESC-1001"));
        interact(() -> context.getInstance(ProductsAndServicesController.class).setContract(contract));
    }

    /** Opens the customer's gas contract GSC-1001 in its drawer, as a double click on its card does, and returns it. */
    protected GasSupplyContract openGasContract() {
        openCustomer("CUST-1001");
        GasSupplyContract contract = body(service(UserServices.class).getGasSupplyContractById("GSC-1001"));
        interact(() -> context.getInstance(ProductsAndServicesController.class).setContract(contract));
        return contract;
    }

    /** Opens Ms Moss's (CUST-1001) billing group with the id in its drawer, as a double click on its row does. */
    protected void openBillingGroup(String id) {
        openCustomer("CUST-1001");
        interact(() -> context.getInstance(ProductsAndServicesController.class).setSelectedBillingGroup(billingGroup(id)));
    }

    /** Fires the item with the text of the showing actions menu that holds it. */
    protected void action(String text) {
        MenuButton actions = node(MenuButton.class, b -> b.getItems().stream().anyMatch(i -> text.equals(i.getText())));
        interact(() -> actions.getItems().stream().filter(i -> text.equals(i.getText())).findFirst().orElseThrow().fire());
    }

    /** Goes through the showing form's steps and submits it. */
    protected void submitForm() {
        for (int step = 0; step < 5 && find(ButtonBase.class, b -> "SUBMIT".equals(b.getText())).isEmpty(); step++) {
            press("NEXT");
        }
        press("SUBMIT");
    }

    protected Labeled label(String text) {
        return node(Labeled.class, l -> text.equals(l.getText()));
    }

    /** Looks up, in the showing dialog's address editor, the address of the meter with the MPAN, and waits for the address with the id. */
    protected void lookUpTheMetersAddress(String mpan, String addressId) {
        AddressEditor editor = inDialog(AddressEditor.class, e -> true);
        press("MPAN Lookup");
        MprnTextField field = inDialog(MprnTextField.class, f -> true);
        interact(() -> field.setText(mpan));
        press("METER LOOKUP");
        await(() -> editor.getAddress() != null && addressId.equals(editor.getAddress().getId()));
    }

    /** The dialog with the title, once it shows. */
    @SuppressWarnings("unchecked")
    protected <T> DialogPane.Dialog<T> dialog(String title) {
        try {
            await(() -> shell.getDialogs().stream().anyMatch(d -> title.equals(d.getTitle())));
        } catch (AssertionError e) {
            throw new AssertionError("no dialog " + title + " among " + shell.getDialogs().stream().map(DialogPane.Dialog::getTitle).toList(), e);
        }
        return (DialogPane.Dialog<T>) shell.getDialogs().stream().filter(d -> title.equals(d.getTitle())).findFirst().orElseThrow();
    }

    /** Presses the dialog's button and waits for the dialog to close. */
    protected void answer(DialogPane.Dialog<?> dialog, ButtonType buttonType) {
        Button button = node(Button.class, b -> buttonType.getText().equals(b.getText()) && inDialogs(b) && showing(b));
        interact(button::fire);
        await(() -> !shell.getDialogs().contains(dialog));
    }

    /** The node of the type in a showing dialog that passes the test, once there is one. */
    protected <T extends Node> T inDialog(Class<T> type, Predicate<T> test) {
        return node(type, n -> inDialogs(n) && test.test(n));
    }

    private boolean inDialogs(Node node) {
        return node != null && (node == shell.getDialogPane() || inDialogs(node.getParent()));
    }

    protected <S> S service(Class<S> type) {
        return context.getInstance(type);
    }

    /** The billing group of Ms Moss (CUST-1001) with the id, as the billing stand-in holds it. */
    protected BillingGroup billingGroup(String id) {
        return body(service(BillingServices.class).getBillingGroups("CUST-1001")).stream().filter(g -> id.equals(g.getId())).findFirst().orElseThrow();
    }

    /** Adds a billing group with the name to the open customer, through its Add Billing Group button. */
    protected void addBillingGroup(String name) {
        press("Add Billing Group");
        DialogPane.Dialog<String> add = dialog("New Billing Group");
        interact(() -> add.setValue(name));
        answer(add, ButtonType.OK);
    }
}
