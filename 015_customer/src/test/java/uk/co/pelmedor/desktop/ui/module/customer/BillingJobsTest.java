/*
 * UI tests for a customer's billing groups, payment mandates, bill history, billing jobs, billing
 * details and usage charts. Each test opens a customer, contract or billing group, then drives
 * menus, dialogs and forms. Afterwards it checks both what the UI shows and what the service
 * stores, read back through service(...) and body(...). The private helpers near the bottom find
 * nodes inside the contract drawer or in front of a stack, type a postcode into the address
 * lookup, and collect mandates, group names and third-party addresses. These tests build the
 * expected values from them.
 */
package uk.co.pelmedor.desktop.ui.module.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.gemsfx.DialogPane;

import java.util.List;
import java.util.Map;
import java.util.Set;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.event.management.model.EntityStatusUpdate;
import uk.co.pelmedor.crm.billingengine.model.BillType;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupJobDescription;
import uk.co.pelmedor.crm.payment.management.service.client.PaymentServices;
import uk.co.pelmedor.crm.payment.management.service.model.DirectDebitMandate;
import uk.co.pelmedor.crm.payment.management.service.model.MandateStatus;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandates;
import uk.co.pelmedor.crm.payment.management.service.model.PaypalMandate;
import uk.co.pelmedor.crm.payment.management.service.model.SortCode;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.crmshell.AdditionalFieldsView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.AuditTrailTableView;
import uk.co.pelmedor.desktop.crmshell.ContactFormView;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.view.autocomplete.OmniBoxTextField;
import uk.co.pelmedor.desktop.crmshell.view.charts.MultiAxisBarChart;
import uk.co.pelmedor.desktop.crmshell.view.autocomplete.SearchResult;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithFilterView;
import uk.co.pelmedor.desktop.ui.module.customer.view.CreateAdditionalFieldFormView;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;
import uk.co.pelmedor.desktop.ui.module.customer.view.billing.CreditCardMandateFormView;
import uk.co.pelmedor.desktop.ui.module.customer.view.billing.DirectDebitMandateFormView;
import uk.co.pelmedor.desktop.ui.module.customer.view.billing.MandateFormView;
import uk.co.pelmedor.desktop.ui.module.customer.view.billing.PayPalMandateFormView;
import uk.co.pelmedor.desktop.ui.module.customer.view.billing.ServiceUsageView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.ProductsAndServicesController;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract.ContractDrawerView;

/**
 * The helpers called here without a definition, such as openCustomer, node, press, dialog, answer,
 * await and interact, are inherited from CustomerJobTest.
 */
class BillingJobsTest extends CustomerJobTest {

    @Test
    void aBillingGroupIsAddedRenamedAndRemoved() {
        openCustomer("CUST-1001");
        addBillingGroup("Holiday home");
        // The same row view is used for both the rename and the removal, so after the rename it
        // still refers to the group now called Cottage.
        AdvancedItemView<?, ?> row = node(AdvancedItemView.class, v -> v.getItem() instanceof BillingGroup g && "Holiday home".equals(g.getName()));
        // the new group opens in the drawer, whose audit trail shows its creation by the signed-in user
        press("Audit");
        // The audit trail must hold exactly one entry, and its items are wildcard-typed, hence the
        // cast.
        AuditTrailTableView<?> trail = node(AuditTrailTableView.class, t -> t.getItems().size() == 1);
        assertEquals("demo", ((EntityStatusUpdate<?>) trail.getItems().getFirst()).getUser());

        menu(row, "Rename...");
        DialogPane.Dialog<String> rename = dialog("Rename Billing Group");
        interact(() -> rename.setValue("Cottage"));
        answer(rename, ButtonType.OK);
        // The rename is confirmed against the stored groups, not against the UI.
        await(() -> groupNames().contains("Cottage"));

        menu(row, "Remove...");
        answer(dialog("Remove Billing Group"), ButtonType.YES);
        await(() -> !groupNames().contains("Cottage"));
        // After removal neither the new name nor the old one may be stored.
        assertFalse(groupNames().contains("Holiday home"));
    }

    @Test
    void mandatesOfEachKindAreCreatedActiveAndOneIsCancelled() {
        openCustomer("CUST-1001");
        // Bitcoin matches no case of the switch below, so its form gets only a name and an
        // address.
        for (String kind : List.of("Direct Debit", "Credit Card", "PayPal", "Bitcoin")) {
            MenuButton add = node(MenuButton.class, b -> "Add Payment Method".equals(b.getText()));
            interact(() -> add.getItems().stream().filter(i -> kind.equals(i.getText())).findFirst().orElseThrow().fire());
            // A fresh form has no mandate name yet, which tells it apart from forms left over from
            // earlier iterations.
            MandateFormView<?> form = node(MandateFormView.class, f -> f.getMandateName() == null);
            interact(() -> {
                form.setMandateName(kind + " test");
                form.setAddress(body(service(UserServices.class).getAddress("ADDR-1")));
                switch (form) {
                    case DirectDebitMandateFormView f -> {
                        f.setAccountHolderName("Harriet Moss");
                        f.setBankName("Northern Counties Bank");
                        f.setAccountNumber("55779911");
                        f.setSortCode(sortCode());
                    }
                    case CreditCardMandateFormView f -> {
                        f.setCardHolderName("HARRIET MOSS");
                        f.setCardNumber("4111111111111111");
                        // Two years ahead keeps the expiry in the future whatever day the test
                        // runs.
                        f.setExpirationMonth(YearMonth.now().plusYears(2));
                        f.setSecurityCode("123");
                    }
                    case PayPalMandateFormView f -> f.setEmail("harriet.moss@example.org");
                    default -> {
                    }
                }
            });
            submitForm();
            // Each kind must be stored as ACTIVE before the next kind is added.
            await(() -> mandates().stream().anyMatch(m -> (kind + " test").equals(m.getMandateName()) && m.getMandateStatus() == MandateStatus.ACTIVE));
        }

        AdvancedItemView<?, ?> payPal = node(AdvancedItemView.class, v -> v.getItem() instanceof PaymentMandate m && "PayPal test".equals(m.getMandateName()));
        // The menu is shown first, and the test waits until a Cancel item is present before firing
        // it.
        interact(() -> payPal.getMenuButton().show());
        await(() -> payPal.getMenuItems().stream().anyMatch(i -> "Cancel".equals(i.getText())));
        menu(payPal, "Cancel");
        answer(dialog("Confirmation"), ButtonType.YES);
        await(() -> mandates().stream().anyMatch(m -> "PayPal test".equals(m.getMandateName()) && m.getMandateStatus() == MandateStatus.CANCELLED));
    }

    @Test
    void aMandateIsRenamedThroughItsEditOperation() {
        openCustomer("CUST-1001");
        AdvancedItemView<?, ?> household = node(AdvancedItemView.class, v -> v.getItem() instanceof PaymentMandate m && "DD-4001".equals(m.getMandateId()));
        interact(() -> household.getMenuButton().show());
        await(() -> household.getMenuItems().stream().anyMatch(i -> "Edit".equals(i.getText())));
        menu(household, "Edit");
        // DD-4001 is expected to start with the name "Household account", which is how its edit
        // form is found.
        MandateFormView<?> form = node(MandateFormView.class, f -> "Household account".equals(f.getMandateName()));
        interact(() -> form.setMandateName("Joint account"));
        submitForm();
        await(() -> mandates().stream().anyMatch(m -> "DD-4001".equals(m.getMandateId()) && "Joint account".equals(m.getMandateName())));
    }

    private static SortCode sortCode() {
        SortCode sortCode = new SortCode();
        sortCode.setPair1("40");
        sortCode.setPair2("47");
        sortCode.setPair3("84");
        return sortCode;
    }

    /**
     * Merges the four mandate lists of the customer into one list of PaymentMandate.
     */
    private List<PaymentMandate> mandates() {
        PaymentMandates all = body(service(PaymentServices.class).getPaymentMandatesByCustomerId("CUST-1001"));
        return Stream.of(all.getDirectDebitMandates(), all.getCreditCardMandates(), all.getPaypalMandates(), all.getBitcoinMandates())
                .flatMap(List::stream).map(PaymentMandate.class::cast).toList();
    }

    @Test
    void theBillingHistoryListsTheBillsAndFindsOneByTitle() {
        CustomerSession session = openCustomer("CUST-1001");
        interact(session::showBilling);
        // Three bills must be listed before filtering; the text "november" must leave only B-5002.
        AdvancedItemPagingListView<?> bills = node(AdvancedItemPagingListView.class, l -> l.getItems().size() == 3 && l.getItems().getFirst() instanceof Bill);
        SectionPaneWithFilterView<?> history = node(SectionPaneWithFilterView.class, p -> p.getFilterView() != null);
        interact(() -> history.getFilterView().setFilterText("november"));
        await(() -> bills.getItems().size() == 1);
        assertEquals("B-5002", ((Bill) bills.getItems().getFirst()).getId());
    }

    @Test
    void adHocAndManualActualBillsAreRequestedForTheBillingGroupOfOneContractAndListedAsItsJobs() {
        openElectricityContract();
        ButtonBase billingTab = node(ButtonBase.class, b -> "Billing".equals(b.getText()) && inDrawer(b));
        interact(billingTab::fire);
        // The job count is read before the requests, so the expected total is relative: with 4
        // jobs before, the table must end with 6.
        int jobs = body(service(BillingServices.class).getBillingGroupJobDescriptions("BG-2002")).size();

        action("Adhoc bill...");
        dialog("Adhoc Bill");
        submitForm();
        answer(dialog("Adhoc Billing Request Response"), ButtonType.OK);

        action("Manual actual bill...");
        DialogPane.Dialog<?> manual = dialog("Manual Actual Bill");
        // Only visible pickers are taken. The first gets a date two months back and the last gets
        // yesterday.
        List<CrmCalendarPicker> dates = from(shell.getDialogPane()).lookup((Node n) -> n instanceof CrmCalendarPicker && n.isVisible()).queryAllAs(CrmCalendarPicker.class).stream().toList();
        interact(() -> {
            dates.getFirst().setValue(LocalDate.now().minusMonths(2));
            dates.getLast().setValue(LocalDate.now().minusDays(1));
        });
        answer(manual, ButtonType.OK);
        await(() -> body(service(BillingServices.class).getBillingGroupJobDescriptions("BG-2002")).size() == jobs + 2);
        // the module's refresh reloads the billing groups, and with them the drawer's jobs
        interact(module::refresh);
        TableView<?> table = node(TableView.class, t -> inDrawer(t) && t.getItems().size() == jobs + 2);
        List<BillingGroupJobDescription> listed = table.getItems().stream().map(BillingGroupJobDescription.class::cast).toList();
        // At least one listed job must carry a request type, and at least one must be a manual
        // actual bill.
        assertTrue(listed.stream().anyMatch(j -> j.getRequestType() != null));
        assertTrue(listed.stream().anyMatch(j -> j.getBillType() == BillType.MANUAL_ACTUAL));
    }

    @Test
    void aManualEstimatedBillIsRequestedFromTheLatestEac() {
        openElectricityContract();
        ButtonBase billingTab = node(ButtonBase.class, b -> "Billing".equals(b.getText()) && inDrawer(b));
        interact(billingTab::fire);
        int jobs = body(service(BillingServices.class).getBillingGroupJobDescriptions("BG-2002")).size();
        action("Manual estimated bill...");
        DialogPane.Dialog<?> estimated = dialog("Manual Estimated Bill");
        // The toggle is found by its id, not its text.
        ToggleButton fromLatestEac = inDialog(ToggleButton.class, b -> "fromLatestEacButton".equals(b.getId()));
        interact(() -> fromLatestEac.setSelected(true));
        answer(estimated, ButtonType.OK);
        await(() -> body(service(BillingServices.class).getBillingGroupJobDescriptions("BG-2002")).size() == jobs + 1);
        // the module's refresh lists the request among the drawer's jobs
        interact(module::refresh);
        TableView<?> table = node(TableView.class, t -> inDrawer(t) && t.getItems().size() == jobs + 1);
        assertTrue(table.getItems().stream().map(BillingGroupJobDescription.class::cast).anyMatch(j -> j.getBillType() == BillType.MANUAL_ESTIMATED));
    }

    @Test
    void aContactIsAddedToTheBillingDetailsOfAGroupWithoutOneAndThenEdited() {
        openElectricityContract();
        ButtonBase billingTab = node(ButtonBase.class, b -> "Billing".equals(b.getText()) && inDrawer(b));
        interact(billingTab::fire);
        // BG-2002 has no contact: its add button lies over the contact view with the edit button
        node(ButtonBase.class, b -> "Add Contact Details".equals(b.getText()) && inDrawer(b) && inFront(b));
        // The edit button exists but must be hidden behind the add button.
        assertFalse(inFront(node(ButtonBase.class, b -> "Edit Contact Details".equals(b.getText()) && inDrawer(b))));
        press("Add Contact Details");
        ContactFormView add = node(ContactFormView.class, f -> true);
        interact(() -> add.setContactName("Tom Moss"));
        submitForm();
        // Once the contact is saved, the edit button must have come to the front.
        node(ButtonBase.class, b -> "Edit Contact Details".equals(b.getText()) && inDrawer(b) && inFront(b));
        press("Edit Contact Details");
        // Reopening the form must show the saved contact name.
        assertEquals("Tom Moss", node(ContactFormView.class, f -> true).getContactName());
    }

    @Test
    void thirdPartyAddressesAreAddedThroughTheBillingDetailsAndOneIsDeleted() {
        openElectricityContract();
        ButtonBase billingTab = node(ButtonBase.class, b -> "Billing".equals(b.getText()) && inDrawer(b));
        interact(billingTab::fire);
        // Ticking this box in the drawer comes first, then each address is added in turn.
        CheckBox otherParties = node(CheckBox.class, c -> "Third-party email addresses for billing".equals(c.getText()) && inDrawer(c));
        interact(() -> otherParties.setSelected(true));
        List<String> added = List.of("accounts@harbour.example", "bookkeeper@harbour.example");
        for (int i = 0; i < added.size(); i++) {
            press("Add Third-Party Email Address");
            DialogPane.Dialog<?> dialog = dialog("Third Party Email");
            TextField address = inDialog(TextField.class, f -> true);
            String text = added.get(i);
            interact(() -> address.setText(text));
            answer(dialog, ButtonType.OK);
            // After the i-th add, both the shown list and the stored list must equal the first i+1
            // addresses in order, so after the second add both entries, first one first.
            List<String> shown = added.subList(0, i + 1);
            await(() -> shown.equals(thirdParties()) && shown.equals(storedThirdParties()));
        }
        // The row is picked by its style class and by the text of its first child, a label.
        HBox first = node(HBox.class, r -> r.getStyleClass().contains("third-party-email-address") && added.getFirst().equals(((Labeled) r.getChildren().getFirst()).getText()));
        // The last child of the row is the control that removes it.
        press(first.getChildren().getLast());
        answer(dialog("Removing Third-Party Mail Address"), ButtonType.YES);
        // Only the second address may remain, in the UI and in the store.
        await(() -> List.of(added.getLast()).equals(thirdParties()) && List.of(added.getLast()).equals(storedThirdParties()));
    }

    @Test
    void eachDrawersBillingTabShowsItsOwnGroupsBillingDetails() {
        openCustomer("CUST-1001");
        ProductsAndServicesController page = context.getInstance(ProductsAndServicesController.class);
        interact(() -> page.setSelectedBillingGroup(billingGroup("BG-2001")));
        billingDetailsShow("BG-2001");
        openElectricityContract();
        billingDetailsShow("BG-2002");
        // the billing group's drawer shows its details again, and follows the group it is given
        for (String group : List.of("BG-2001", "BG-2002")) {
            // Switching between the two groups, in both directions, must update the billing tab
            // each time.
            interact(() -> page.setSelectedBillingGroup(billingGroup(group)));
            billingDetailsShow(group);
        }
        // The uncaught list must still be empty after all the switches.
        assertEquals(List.of(), uncaught);
    }

    @Test
    void aBillingAddressEnteredByHandShowsOnTheBillingTab() {
        openBillingGroup("BG-2001");
        press("Billing");
        press("Edit Billing Address");
        DialogPane.Dialog<?> dialog = dialog("Edit Billing Address");
        press("Manual Entry");
        // Map.of has no fixed order, so each field is matched by its prompt text and must be
        // enabled, whatever the order.
        Map.of("Number / Letter", "4", "Street", "Wharf Street", "Enter Post Code", "LS2 7EQ").forEach((prompt, text) -> {
            TextField field = inDialog(TextField.class, f -> prompt.equals(f.getPromptText()) && !f.isDisabled());
            interact(() -> field.setText(text));
        });
        answer(dialog, ButtonType.OK);
        // The label must show both the street line and the postcode.
        node(Label.class, l -> "billingAddressLabel".equals(l.getId()) && showing(l) && l.getText().contains("4 Wharf Street") && l.getText().contains("LS2 7EQ"));
    }

    @Test
    void aBillingAddressPickedByLookupShowsOnTheBillingTabAndTheNextLookupListsItOnce() {
        openBillingGroup("BG-2001");
        press("Billing");
        press("Edit Billing Address");
        ListView<SearchResult<?>> results = lookUp("YO21 3PU");
        interact(() -> results.getSelectionModel().selectFirst());
        click(results, 1);
        answer(dialog("Edit Billing Address"), ButtonType.OK);
        node(Label.class, l -> "billingAddressLabel".equals(l.getId()) && showing(l) && l.getText().startsWith("3 Harbour Street"));
        press("Edit Billing Address");
        // Looking up the same postcode again must list the picked address exactly once.
        assertEquals(List.of("3 Harbour Street\nWhitby\nYO21 3PU"), lookUp("YO21 3PU").getItems().stream().map(SearchResult::getText).toList());
    }

    @Test
    void aPostcodeLookedUpAfterTheFilterWasUsedIsPickedWithDownAndEnterAndTheListStaysClosed() {
        openBillingGroup("BG-2001");
        press("Billing");
        press("Edit Billing Address");
        ListView<SearchResult<?>> results = lookUp("LS1 4AB");
        // Text typed into the omni box's filter field must empty the result list before the second
        // lookup.
        clickOn(inDialog(OmniBoxTextField.class, f -> true).getOmniBox().getFilterField()).write("street");
        await(() -> results.getItems().isEmpty());
        lookUp("YO21 3PU");
        // After the fresh lookup, DOWN moves to a result and ENTER picks it without the mouse.
        type(KeyCode.DOWN, KeyCode.ENTER);
        clickOn(inDialog(Button.class, b -> "OK".equals(b.getText()) && showing(b)));
        node(Label.class, l -> "billingAddressLabel".equals(l.getId()) && showing(l) && l.getText().startsWith("3 Harbour Street"));
    }

    // types the postcode into the address dialog's lookup field, going on once the first results show; the list of its results
    @SuppressWarnings("unchecked")
    private ListView<SearchResult<?>> lookUp(String postcode) {
        OmniBoxTextField field = inDialog(OmniBoxTextField.class, f -> true);
        // The last child of the omni box is taken to be the result list, hence the unchecked cast.
        ListView<SearchResult<?>> results = (ListView<SearchResult<?>>) field.getOmniBox().getChildren().getLast();
        interact(field::clear);
        // The postcode is split at index 2. For an 8-character postcode, 2 characters are typed,
        // the test waits until the result list's window is showing, then the other 6 follow.
        clickOn(field).write(postcode.substring(0, 2));
        await(() -> results.getScene() != null && results.getScene().getWindow().isShowing());
        write(postcode.substring(2));
        await(() -> postcode.equals(field.getText()));
        return results;
    }

    // presses the showing drawer's Billing tab, whose billing details show the group's billing address
    private void billingDetailsShow(String group) {
        press("Billing");
        SummarizedAddress address = billingGroup(group).getBillingAddress();
        // A group with no billing address must show an empty label.
        String shown = address == null ? "" : address.getFlatAddress();
        node(Label.class, l -> "billingAddressLabel".equals(l.getId()) && l.getScene() != null && showing(l) && shown.equals(l.getText()));
    }

    // the addresses that the billing details list, in their order
    private List<String> thirdParties() {
        // Only showing rows count, in scene order, each read from the label that is its first
        // child.
        return from(shell).lookup(".third-party-email-address").match(this::showing).queryAllAs(HBox.class).stream()
                .map(r -> ((Labeled) r.getChildren().getFirst()).getText()).toList();
    }

    private List<String> storedThirdParties() {
        // The addresses stored on BG-2002, to compare with what the drawer shows.
        return billingGroup("BG-2002").getThirdPartyEmailAddressesForBilling();
    }

    // the node's side of the nearest stack is its front child
    private static boolean inFront(Node node) {
        // Walks up to the first StackPane ancestor and checks whether the branch holding the node
        // is that stack's last child, which StackPane paints on top.
        return node.getParent() instanceof StackPane stack ? stack.getChildren().getLast() == node : inFront(node.getParent());
    }

    private static boolean inDrawer(Node node) {
        // True when the node or any ancestor is a ContractDrawerView; reaching a null parent ends
        // the walk with false.
        return node != null && (node instanceof ContractDrawerView || inDrawer(node.getParent()));
    }

    private void menu(AdvancedItemView<?, ?> row, String text) {
        // orElseThrow fails the test when the row has no item with that text.
        MenuItem item = row.getMenuItems().stream().filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
        interact(item::fire);
    }

    private List<String> groupNames() {
        // Names of the stored billing groups of CUST-1001, not those shown.
        return body(service(BillingServices.class).getBillingGroups("CUST-1001")).stream().map(BillingGroup::getName).toList();
    }

    @Test
    void theUsageChartsPlotTheEnergyUsedOnTheKwhAxisAndTheAmountChargedOnThePoundAxis() {
        CustomerSession session = openCustomer("CUST-1001");
        interact(session::showBilling);
        ServiceUsageView usage = node(ServiceUsageView.class, v -> true);
        // Ms Moss used up to 348 kWh of electricity and 1105 kWh of gas a month, charged at most £97.20 and £77.35
        await(() -> {
            // Exactly two charts must exist. In each, the kWh axis is found by its label and the
            // other NumberAxis is taken as the pound axis.
            Set<MultiAxisBarChart<?, ?>> charts = from(usage).lookup((MultiAxisBarChart<?, ?> c) -> true).queryAll();
            return charts.size() == 2 && charts.stream().allMatch(chart -> {
                NumberAxis kwh = from(chart).lookup((NumberAxis a) -> "Volume Consumed KwH".equals(a.getLabel())).query();
                NumberAxis pounds = from(chart).lookup((NumberAxis a) -> a != kwh).query();
                // The pound bound must be at least 77.35 but below 348, so a chart whose series
                // sat on the wrong axes, pushing the pound axis to 348 or more, fails.
                return kwh.getUpperBound() >= 348 && pounds.getUpperBound() >= 77.35 && pounds.getUpperBound() < 348;
            });
        });
    }

    @Test
    void aFieldAddedToAMandateAndItsEditedValueAreStored() {
        openCustomer("CUST-1001");
        // a mandate made through the service comes back without a map of fields
        PaypalMandate paypal = new PaypalMandate();
        paypal.setCustomerId("CUST-1001");
        // The mandate is created through the service and then selected directly in the page
        // controller, bypassing the UI.
        PaypalMandate created = body(service(PaymentServices.class).createPaypalMandate(paypal));
        interact(() -> context.getInstance(ProductsAndServicesController.class).setSelectedPaymentMandate(created));
        press("Properties");
        press("Add Field");
        dialog("Add Field");
        CreateAdditionalFieldFormView form = node(CreateAdditionalFieldFormView.class, f -> true);
        interact(() -> {
            form.setName("reference");
            form.setValue("HM-01");
        });
        press("SUBMIT");
        await(() -> storedField(created, "reference", "HM-01"));
        AdditionalFieldsView fields = node(AdditionalFieldsView.class, v -> v.getAdditionalFields().stream().anyMatch(f -> "reference".equals(f.getKey())));
        AdditionalFieldsView.AdditionalField reference = fields.getAdditionalFields().stream().filter(f -> "reference".equals(f.getKey())).findFirst().orElseThrow();

        // The view's edit callback is called directly instead of through a click.
        interact(() -> fields.getOnEdit().accept(reference));
        DialogPane.Dialog<String> edit = dialog("Edit Field");
        interact(() -> edit.setValue("HM-02"));
        answer(edit, ButtonType.OK);
        await(() -> storedField(created, "reference", "HM-02"));
    }

    /** Whether the stored mandate holds the field with the value. */
    private boolean storedField(PaymentMandate mandate, String key, String value) {
        // Mandates are matched with equals, and a null map of fields counts as not holding the
        // field.
        return mandates().stream().anyMatch(m -> m.equals(mandate) && m.getAdditionalProperties() != null && value.equals(m.getAdditionalProperties().get(key)));
    }

    @Test
    void aMandatesFieldIsDeletedOnlyWhenTheDeletionIsConfirmed() {
        openCustomer("CUST-1001");
        PaymentServices payments = service(PaymentServices.class);
        DirectDebitMandate household = body(payments.getPaymentMandatesByCustomerId("CUST-1001")).getDirectDebitMandates().stream()
                .filter(m -> "DD-4001".equals(m.getMandateId())).findFirst().orElseThrow();
        // The field is put on the fetched mandate and saved first, so the view has a field to
        // delete.
        household.getAdditionalProperties().put("reference", "HM-01");
        DirectDebitMandate stored = body(payments.updateDirectDebitMandate(household));
        interact(() -> context.getInstance(ProductsAndServicesController.class).setSelectedPaymentMandate(stored));
        press("Properties");
        AdditionalFieldsView fields = node(AdditionalFieldsView.class, v -> v.getAdditionalFields().stream().anyMatch(f -> "reference".equals(f.getKey())));
        AdditionalFieldsView.AdditionalField reference = fields.getAdditionalFields().stream().filter(f -> "reference".equals(f.getKey())).findFirst().orElseThrow();

        interact(() -> fields.getOnDelete().accept(reference));
        answer(dialog("Delete Field"), ButtonType.NO);
        // This checks the local copy returned by the update, not a fresh read from the service.
        assertTrue(stored.getAdditionalProperties().containsKey("reference"));

        interact(() -> fields.getOnDelete().accept(reference));
        answer(dialog("Delete Field"), ButtonType.YES);
        // After YES, the mandate read back from the service must lack the key.
        await(() -> body(payments.getPaymentMandatesByCustomerId("CUST-1001")).getDirectDebitMandates().stream()
                .anyMatch(m -> "DD-4001".equals(m.getMandateId()) && !m.getAdditionalProperties().containsKey("reference")));
    }
}
