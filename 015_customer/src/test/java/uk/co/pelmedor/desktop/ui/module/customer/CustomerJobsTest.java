/*
 * End-to-end tests of the customer management module, driven through the running shell the way a
 * user would drive it. Each test opens the module or a customer session with the inherited
 * helpers, works the JavaFX controls, and then checks two things: the nodes on screen, and the
 * state held by the backing services, read through service(...) calls unwrapped by body(...).
 * Checks on the services and on the session models are mostly wrapped in await, so each condition
 * is tested after the UI action that causes it rather than at the moment the action call returns.
 * Private helpers drive the multi-step flows that several tests share: registering a customer with
 * a manual address, uploading a two-row import and reopening it in the wizard, and finding note
 * buttons, stored rows and shown rows.
 */
package uk.co.pelmedor.desktop.ui.module.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calendarfx.model.Calendar;
import com.calendarfx.view.DateControl;
import com.calendarfx.view.page.MonthPage;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import com.dlsc.gemsfx.DialogPane;

import javafx.beans.InvalidationListener;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.calendar.management.client.CalendarServices;
import uk.co.pelmedor.crm.contract.management.model.DeviceContract;
import uk.co.pelmedor.crm.contract.management.model.GasSupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.contract.management.model.SubscriptionContract;
import uk.co.pelmedor.crm.conversation.service.client.ConversationServices;
import uk.co.pelmedor.crm.event.management.model.Conversation;
import uk.co.pelmedor.crm.customer.importer.client.CustomerImportFacadeServices;
import uk.co.pelmedor.crm.customer.importer.model.ImportState;
import uk.co.pelmedor.crm.customer.importer.model.ImportSummary;
import uk.co.pelmedor.crm.customer.importer.model.RowDetail;
import uk.co.pelmedor.crm.event.management.model.EventScheduleItem;
import uk.co.pelmedor.crm.event.management.model.ScheduleQuery;
import uk.co.pelmedor.crm.event.management.model.ScheduleType;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgent;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.BasicQuerySearchResults;
import uk.co.pelmedor.crm.user.management.service.model.CustomerStatus;
import uk.co.pelmedor.crm.product.management.model.CustomerType;
import uk.co.pelmedor.desktop.crmshell.AuditLogView;
import uk.co.pelmedor.desktop.crmshell.ContactFormView;
import uk.co.pelmedor.desktop.crmshell.DeleteButton;
import uk.co.pelmedor.desktop.crmshell.EditButton;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.PageSelector;
import uk.co.pelmedor.desktop.crmshell.TagsView;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.search.BrokerAgentSearchField;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.crmshell.view.PropertyDetailView;
import uk.co.pelmedor.desktop.shell.controls.CrmTextView;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;
import uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers.BrokerAgentStepView;
import uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers.ContractStepView;
import uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers.ImportMultipleContractsWizard;
import uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers.ImportRowView;
import uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers.ImportStep;
import uk.co.pelmedor.desktop.ui.module.customer.view.overview.ContactsView;
import uk.co.pelmedor.desktop.ui.module.customer.view.overview.CustomerInfoFormView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.ImportSummaryItemView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.ProductsAndServicesController;
import uk.co.pelmedor.desktop.ui.module.customer.view.overview.CustomerOverviewController;
import uk.co.pelmedor.desktop.ui.module.customer.view.overview.CustomerStatusButton;

/**
 * Uses module, shell and context and all the driving and lookup helpers as inherited from
 * CustomerJobTest. The class declares no fields of its own.
 */
class CustomerJobsTest extends CustomerJobTest {

    @Test
    void twoCustomersAreRegisteredAndOneWithoutALastNameIsRefused() {
        // Each registration is confirmed by a search on its last name returning exactly one hit.
        // This ties one stored customer to each submitted form.
        module = openModule(CustomerManagementModule.class);
        register(Map.of("firstName", "Ada", "lastName", "Lovelace", "emailAddress", "ada@example.org"));
        await(() -> registered("Lovelace") == 1);
        register(Map.of("firstName", "Alan", "lastName", "Turing", "emailAddress", "alan@example.org"));
        await(() -> registered("Turing") == 1);

        // This map has no lastName key, so the last-name field keeps its default. The test expects
        // the registration dialog to remain among the shell's dialogs and a search on the first
        // name to find nothing.
        register(Map.of("firstName", "Grace", "emailAddress", "grace@example.org"));
        assertTrue(shell.getDialogs().stream().anyMatch(d -> "Customer Registration".equals(d.getTitle())));
        assertEquals(0, registered("Grace"));
    }

    @Test
    void aCustomerRegisteredWithAManualAddressIsFoundByItsTown() {
        module = openModule(CustomerManagementModule.class);
        register(Map.of("firstName", "Edith", "lastName", "Haworth", "emailAddress", "edith@example.org"));
        await(() -> registered("Haworth") == 1);
        // The id comes from the first hit for the last name, which the await above has just shown
        // to be the only one.
        String id = body(service(UserServices.class).searchV2("Haworth")).getFirst().getId();
        interact(module::showSimpleSearchScreen);
        // Pickering appears only in the manual address typed in register, not in any name. A
        // result cell carrying this id therefore shows that the simple search also matches on the
        // address.
        interact(() -> module.setSearchPattern("Pickering"));
        await(() -> lookup((ListCell<?> c) -> c.getItem() instanceof BasicQuerySearchResults r && id.equals(r.getId())).tryQuery().isPresent());
    }

    /**
     * Opens the registration form from the module's floating "+", fills it in, enters 7 Church Walk,
     * Pickering on the address editor's Manual Entry and submits it.
     */
    private void register(Map<String, String> values) {
        // The floating action button is found by its style classes under the shell's
        // floating-elements layer.
        click(from(shell).lookup(".floating-elements .floating-action-button").query(), 1);
        dialog("Customer Registration");
        // The FormView is taken only once its form model is non-null, because the next step walks
        // that model.
        FormView form = node(FormView.class, f -> f.getForm() != null);
        // Visits every field of every section of every page. Only fields whose id is a key of
        // values are set, so keys that match no field are ignored and all other fields keep their
        // defaults. The cast assumes each matched field holds a String.
        interact(() -> form.getForm().getPages().forEach(page -> page.getSections().forEach(section -> section.getFields().forEach(field -> {
            if (values.containsKey(field.getId())) {
                ((Field<?, String>) field).valueProperty().setValue(values.get(field.getId()));
            }
        }))));
        press("Lookup or Enter Address");
        DialogPane.Dialog<?> address = dialog("Customer Address");
        press("Manual Entry");
        // Each prompt text picks one field, and only an enabled field with that prompt is
        // accepted. Map.of gives no fixed order, so the fields may be filled in any order.
        Map.of("Number / Letter", "7", "Street", "Church Walk", "Enter Town", "Pickering", "Enter Post Code", "YO18 7AA").forEach((prompt, text) -> {
            TextField field = inDialog(TextField.class, f -> prompt.equals(f.getPromptText()) && !f.isDisabled());
            interact(() -> field.setText(text));
        });
        // Confirming the address dialog returns to the registration form, which is then submitted.
        answer(address, ButtonType.OK);
        submitForm();
    }

    /**
     * Counts the search hits for the name. The registration test uses it both as an await
     * condition and as an assertion.
     */
    private long registered(String name) {
        return body(service(UserServices.class).searchV2(name)).size();
    }

    @Test
    void aCustomerIsFoundByNameAndOpened() {
        module = openModule(CustomerManagementModule.class);
        interact(() -> module.setSearchPattern("Moss"));
        // The cell is awaited before it is queried, because the search results fill in after the
        // pattern is set.
        await(() -> lookup((ListCell<?> c) -> c.getItem() instanceof BasicQuerySearchResults r && "CUST-1001".equals(r.getId())).tryQuery().isPresent());
        ListCell<?> result = lookup((ListCell<?> c) -> c.getItem() instanceof BasicQuerySearchResults r && "CUST-1001".equals(r.getId())).query();
        click(result, 1);
        // Opening is confirmed through the module's sessions holding that customer id, not through
        // any visible node.
        await(() -> module.getSessions().stream().anyMatch(s -> "CUST-1001".equals(s.getCustomer().getId())));
    }

    @Test
    void aDomesticCustomersOverviewShowsNoCompany() {
        // Opening CUST-1002 first proves that a showing PropertyDetailView can display the company
        // value. That makes the later empty result for CUST-1001 a real negative rather than a
        // lookup that never matches.
        openCustomer("CUST-1002");
        node(PropertyDetailView.class, v -> showing(v) && showsCompany(v));
        openCustomer("CUST-1001");
        // Waiting for the controller to report DOMESTIC keeps the absence check from running
        // against the previous customer's view.
        await(() -> context.getInstance(CustomerOverviewController.class).getCustomerType() == CustomerType.DOMESTIC);
        assertTrue(find(PropertyDetailView.class, v -> showing(v) && showsCompany(v)).isEmpty());
    }

    private static boolean showsCompany(PropertyDetailView view) {
        return view.getItems().stream().anyMatch(i -> "Harbour Bakery Ltd".equals(i.getValue()));
    }

    @Test
    void aGasADeviceAndASubscriptionContractShowTheirServiceContractIds() {
        GasSupplyContract gas = openGasContract();
        DeviceContract device = body(service(UserServices.class).getDeviceContract("DC-1001"));
        SubscriptionContract subscription = body(service(UserServices.class).getSubscriptionContract("SC-1001"));
        // The same steps run for each contract kind. The contract is handed straight to the
        // controller instead of being reached by navigation.
        for (ServiceContract contract : List.of(gas, device, subscription)) {
            interact(() -> context.getInstance(ProductsAndServicesController.class).setContract(contract));
            press("Show Service Contract ID");
            // The label must have the id scIdValueLabel, be in a scene, be showing, and read "#"
            // followed by the contract's service contract id; an id of 42 would need the text
            // "#42".
            node(Label.class, l -> "scIdValueLabel".equals(l.getId()) && l.getScene() != null && showing(l) && ("#" + contract.getServiceContractId()).equals(l.getText()));
        }
    }

    @Test
    void theCustomersStatusIsChanged() {
        CustomerSession session = openCustomer("CUST-1001");
        // The status button is taken only while it shows NEW, the starting point for the change to
        // ACTIVE.
        CustomerStatusButton status = node(CustomerStatusButton.class, b -> b.getStatus() == CustomerStatus.NEW);
        // The history is taken once it is non-empty, so the baseline count comes from a loaded
        // log.
        AuditLogView history = node(AuditLogView.class, v -> !v.getItems().isEmpty());
        int entries = history.getItems().size();
        // orElseThrow fails the test if the status menu has no item labelled Active.
        MenuItem active = status.getItems().stream().filter(i -> "Active".equals(i.getText())).findFirst().orElseThrow();
        interact(active::fire);
        await(() -> session.getModelObject().getStatus() == CustomerStatus.ACTIVE);
        // the refreshed page shows the stored status and its entry in the account history
        interact(session::refresh);
        // Exactly one new history entry is expected for the single status change.
        await(() -> history.getItems().size() == entries + 1);
        assertEquals(CustomerStatus.ACTIVE, status.getStatus());
    }

    @Test
    void aSeededPrimaryContactIsEditedThroughItsPencilAndSaved() {
        openCustomer("CUST-1002");
        // Waits until the contacts view holds a primary contact, since its pencil edits that
        // contact.
        ContactsView contacts = node(ContactsView.class, v -> v.getContacts() != null && v.getContacts().getPrimary() != null);
        // The first EditButton found inside the contacts view is taken as the primary contact's
        // pencil.
        press(from(contacts).lookup((EditButton b) -> true).queryAs(EditButton.class));
        dialog("Edit Primary Contact");
        ContactFormView form = inDialog(ContactFormView.class, f -> true);
        interact(() -> form.setContactName("Devan Patel"));
        submitForm();
        // The saved name must appear in some PropertyDetailView.
        node(PropertyDetailView.class, v -> v.getItems().stream().anyMatch(i -> "Devan Patel".equals(i.getValue())));
    }

    @Test
    void aTagAddedIsListedOnceAfterTheCustomerIsRefreshed() {
        CustomerSession session = openCustomer("CUST-1001");
        TagsView<?> tags = node(TagsView.class, t -> true);
        // Sets the search text and calls the commit handler directly with null, standing in for a
        // user committing the field.
        interact(() -> {
            tags.getSearchField().setText("Wheelchair access");
            tags.getSearchField().getOnCommit().accept(null);
        });
        // The tag must reach the service before the refresh, so the refresh reloads stored data.
        await(() -> body(service(UserServices.class).getSpecialRequirements("CUST-1001")).contains("Wheelchair access"));
        AtomicBoolean reloaded = new AtomicBoolean();
        // The listener is added before refresh so that the session's reload of special
        // requirements is observed. The await on reloaded then holds only after that reload.
        session.getSpecialRequirements().addListener((InvalidationListener) it -> reloaded.set(true));
        interact(session::refresh);
        await(reloaded::get);
        // Requires a count of exactly one, so a refresh that appended the reloaded tags to the
        // ones already shown would fail.
        assertEquals(1, from(tags).lookup(".tag").queryAllAs(Label.class).stream().filter(l -> "Wheelchair access".equals(l.getText())).count());
    }

    @Test
    void aNoteIsPostedAndAnEmptyOneRefused() {
        CustomerSession session = openCustomer("CUST-1001");
        // Baseline number of notes on the server before posting.
        int notes = body(service(ConversationServices.class).getCustomerConversations("CUST-1001")).size();
        // The note input is taken to be the editable TextArea that has a parent.
        TextArea text = node(TextArea.class, t -> t.getParent() != null && t.isEditable());
        interact(() -> text.setText("Called about the December bill"));
        press("POST");
        // The posted note must appear in the products page's conversations of the session.
        await(() -> session.getProductsPage().getConversations().stream().anyMatch(c -> "Called about the December bill".equals(c.getMessage())));
        assertEquals(notes + 1, body(service(ConversationServices.class).getCustomerConversations("CUST-1001")).size());

        // A second POST with nothing new typed must raise the Missing Text dialog and leave the
        // server count at notes + 1.
        press("POST");
        dialog("Missing Text");
        assertEquals(notes + 1, body(service(ConversationServices.class).getCustomerConversations("CUST-1001")).size());
    }

    @Test
    void aNoteIsEditedAndDeleted() {
        CustomerSession session = openCustomer("CUST-1001");
        TextArea text = node(TextArea.class, t -> t.getParent() != null && t.isEditable());
        interact(() -> text.setText("Meter read promised"));
        press("POST");
        EditButton edit = noteButton(EditButton.class, "Meter read promised");
        interact(edit::fire);
        DialogPane.Dialog<String> dialog = dialog("Edit Note");
        // The new text is set as the dialog's value directly, then OK confirms it.
        interact(() -> dialog.setValue("Meter read received"));
        answer(dialog, ButtonType.OK);
        await(() -> notes().stream().anyMatch(c -> "Meter read received".equals(c.getMessage())));

        DeleteButton delete = noteButton(DeleteButton.class, "Meter read received");
        interact(delete::fire);
        answer(dialog("Delete Note"), ButtonType.YES);
        // Deleting marks the note as deleted rather than removing it, and both the server list and
        // the session list must show that flag.
        await(() -> notes().stream().anyMatch(c -> "Meter read received".equals(c.getMessage()) && c.isDeleted()));
        await(() -> session.getProductsPage().getConversations().stream().anyMatch(c -> "Meter read received".equals(c.getMessage()) && c.isDeleted()));
    }

    /** The button of the type on the note that shows the message. */
    private <T extends Node> T noteButton(Class<T> type, String message) {
        // Climbs from each candidate button through its parents to the first node whose class has
        // the simple name ConversationItem. It then requires a CrmTextView inside that node whose
        // text equals the message. A button outside any note reaches null and is rejected.
        return node(type, b -> {
            Node item = b;
            while (item != null && !"ConversationItem".equals(item.getClass().getSimpleName())) {
                item = item.getParent();
            }
            return item != null && from(item).lookup((CrmTextView t) -> message.equals(t.getText())).tryQuery().isPresent();
        });
    }

    /**
     * Returns the server's current conversations for CUST-1001, read fresh on every call.
     */
    private List<Conversation> notes() {
        return body(service(ConversationServices.class).getCustomerConversations("CUST-1001"));
    }

    @Test
    void theCustomersNameIsEditedAndTheAccountHistoryShowsIt() {
        CustomerSession session = openCustomer("CUST-1001");
        // The history is taken once non-empty so the count is a baseline from a loaded log.
        AuditLogView history = node(AuditLogView.class, v -> !v.getItems().isEmpty());
        int entries = history.getItems().size();
        EntityOverviewHeader header = node(EntityOverviewHeader.class, h -> h.getOnEdit() != null);
        // Runs the header's edit handler directly instead of clicking the header.
        interact(() -> header.getOnEdit().run());
        dialog("Salutation & Name");
        CustomerInfoFormView form = inDialog(CustomerInfoFormView.class, f -> true);
        interact(() -> form.setLastName("Moss-Hart"));
        submitForm();
        // Checks the session model first, then the service's stored customer.
        await(() -> "Moss-Hart".equals(session.getModelObject().getLastName()));
        assertEquals("Moss-Hart", body(service(UserServices.class).getCustomer("CUST-1001")).getLastName());
        interact(session::refresh);
        await(() -> history.getItems().size() == entries + 1);
        // Some entry must be made by the user demo on today's local date.
        assertTrue(history.getItems().stream().anyMatch(e -> "demo".equals(e.getUser()) && e.getTime().toLocalDate().equals(LocalDate.now())));
    }

    @Test
    void aCallBackIsScheduledAndShownOnTheEventsPage() {
        CustomerSession session = openCustomer("CUST-1001");
        interact(session::showEvents);
        // the page selector names the page shown
        PageSelector selector = node(PageSelector.class, this::showing);
        // The selector's first child is a MenuButton, and its text names the page being shown.
        await(() -> "Events".equals(((MenuButton) selector.getChildrenUnmodifiable().getFirst()).getText()));
        MonthPage month = node(MonthPage.class, p -> true);
        // Three days ahead at 10:00 with seconds and nanos zeroed. The checks that follow compare
        // only the date of this value.
        ZonedDateTime day = ZonedDateTime.now().plusDays(3).withHour(10).withMinute(0).withSecond(0).withNano(0);
        ContextMenu menu = openContextMenu(month, day);
        // The first context-menu item is a Menu whose own items are the event actions. orElseThrow
        // fails if none is labelled Customer call back.
        MenuItem callBack = ((Menu) menu.getItems().getFirst()).getItems().stream()
                .filter(i -> "Customer call back".equals(i.getText())).findFirst().orElseThrow();
        interact(callBack::fire);
        dialog("Action Result");
        // The event must be stored for CUST-1001 on the chosen date as a ONCE schedule.
        List<EventScheduleItem> entries = body(service(CalendarServices.class).queryScheduledEvents(new ScheduleQuery(), "CUST-1001"));
        assertTrue(entries.stream().anyMatch(e -> "Customer call back".equals(e.getEventName())
                && e.getScheduleDateTime().toLocalDate().equals(day.toLocalDate()) && e.getScheduleType() == ScheduleType.ONCE));

        // the events page shows the call back on its day at once, and once refreshed
        await(() -> showsCallBack(month, day));
        // After the module refresh the month page must show the call back again.
        interact(module::refresh);
        await(() -> showsCallBack(month, day));
    }

    private boolean showsCallBack(MonthPage month, ZonedDateTime day) {
        // Walks every calendar of every calendar source and collects their entries for the single
        // day in the day's zone. findEntries returns a map of lists, which is flattened. Only an
        // entry whose user object is an EventScheduleItem named Customer call back counts.
        return month.getCalendarSources().stream().flatMap(source -> source.getCalendars().stream()).map(calendar -> (Calendar<?>) calendar)
                .flatMap(calendar -> calendar.findEntries(day.toLocalDate(), day.toLocalDate(), day.getZone()).values().stream().flatMap(List::stream))
                .anyMatch(entry -> entry.getUserObject() instanceof EventScheduleItem item && "Customer call back".equals(item.getEventName()));
    }

    /** The context menu of the calendar on the day, once it has loaded the actions. */
    private ContextMenu openContextMenu(MonthPage month, ZonedDateTime day) {
        // Builds the menu by calling the page's context-menu callback directly. It passes a
        // synthetic CONTEXT_MENU_REQUESTED event at 0,0 and the target day, so no mouse click is
        // needed.
        ContextMenu menu = month.getContextMenuCallback().call(new DateControl.ContextMenuParameter(
                new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 0, 0, 0, 0, false, null), month, null, day));
        // The menu is never shown on screen, so its onShowing handler is invoked by hand with a
        // null event to make it load its actions.
        interact(() -> menu.getOnShowing().handle(null));
        // The actions count as loaded once every item is a Menu.
        await(() -> menu.getItems().stream().allMatch(Menu.class::isInstance));
        return menu;
    }

    @Test
    void theImportedRowsAreGivenAContractOnTheWizardsContractStep() {
        openCustomer("CUST-1002");
        // The import card is identified by its file name and opened with a double click.
        ImportSummaryItemView seeded = node(ImportSummaryItemView.class, v -> v.getItem() != null && "harbour-sites.xlsx".equals(v.getItem().fileName()));
        click(seeded, 2);
        // the seeded import waits at its contract stage, where the wizard opens
        ImportMultipleContractsWizard wizard = inDialog(ImportMultipleContractsWizard.class, w -> w.getStep() == ImportStep.CONTRACT && w.getRowDetails().size() == 2);
        ContractStepView contracts = inDialog(ContractStepView.class, v -> !v.getAssignmentList().isEmpty());
        interact(() -> {
            // Picks the first offered contract and selects every row in the step's list, so APPLY
            // TO SELECTED covers all rows.
            contracts.setAssignmentValue(contracts.getAssignmentList().getFirst());
            from(contracts).lookup((ListView<?> l) -> true).queryAs(ListView.class).getSelectionModel().selectAll();
        });
        press("APPLY TO SELECTED");
        String contractId = contracts.getAssignmentList().getFirst().getId();
        // Every stored row of the import must carry the chosen contract's id.
        await(() -> body(service(CustomerImportFacadeServices.class).getDetail(wizard.getImportUUID().toString())).rows().stream()
                .allMatch(r -> contractId.equals(r.contractId())));
    }

    /**
     * Uploads a spreadsheet of two supplies for Harbour Bakery (CUST-1002) and opens its import in
     * the wizard, as a double click on its card among the imports in progress does; the wizard
     * resumes on the list of its rows.
     */
    private ImportMultipleContractsWizard uploadedImport() {
        // CSV with a header and two rows, each holding an mpan and an address.
        RequestBody csv = RequestBody.create("mpan,address\n1200012345678,3 Harbour Street, Whitby, YO21 3PU\n1400011223344,5 Harbour Street, Whitby, YO21 3PU\n",
                MediaType.parse("text/csv"));
        // Uploads through the import service rather than the UI. The returned summary carries the
        // importId used to match the wizard.
        ImportSummary summary = body(service(CustomerImportFacadeServices.class).uploadFile("CUST-1002", MultipartBody.Part.createFormData("file", "sites.csv", csv)));
        openCustomer("CUST-1002");
        ImportSummaryItemView card = node(ImportSummaryItemView.class, v -> v.getItem() != null);
        // Hands the new summary to the first card's onOpenItem handler, so it does not matter
        // which import that card shows.
        interact(() -> card.getOnOpenItem().accept(summary));
        // The wizard is accepted only when its UUID is the uploaded import's id, it is on the LIST
        // step and it holds both rows.
        return inDialog(ImportMultipleContractsWizard.class, w -> summary.importId().equals(w.getImportUUID()) && w.getStep() == ImportStep.LIST
                && w.getRowDetails().size() == 2);
    }

    /** The import's row with the MPAN as the import service stores it. */
    private RowDetail storedRow(ImportMultipleContractsWizard wizard, String mpan) {
        // Reads the import's detail fresh from the service and returns its row with the given
        // mpan. orElseThrow fails when no such row exists.
        return body(service(CustomerImportFacadeServices.class).getDetail(wizard.getImportUUID().toString())).rows().stream()
                .filter(r -> mpan.equals(r.mpan())).findFirst().orElseThrow();
    }

    @Test
    void theWizardsBrokerAndKvaStepsMoveTheImportToTheirStages() {
        ImportMultipleContractsWizard wizard = uploadedImport();
        // LinkedHashMap keeps insertion order, so the presses meet the steps in sequence. The
        // first NEXT must reach CONTRACT with CONFIRM_CONTRACTS_STAGE, and the fifth must reach
        // OTHER with CONFIRM_KVAS_STAGE.
        Map<ImportStep, ImportState> stages = new LinkedHashMap<>();
        stages.put(ImportStep.CONTRACT, ImportState.CONFIRM_CONTRACTS_STAGE);
        stages.put(ImportStep.MANDATE, ImportState.CONFIRM_MANDATES_STAGE);
        stages.put(ImportStep.DATE, ImportState.CONFIRM_DATES_STAGE);
        stages.put(ImportStep.BROKER, ImportState.CONFIRM_BROKERS_STAGE);
        stages.put(ImportStep.OTHER, ImportState.CONFIRM_KVAS_STAGE);
        stages.forEach((step, stage) -> {
            press("NEXT");
            // The wizard step and the server's state must both match before the next press.
            await(() -> wizard.getStep() == step
                    && body(service(CustomerImportFacadeServices.class).getCurrentState(wizard.getImportUUID().toString())).state() == stage);
        });
    }

    @Test
    void aBrokerPickedOnTheWizardsBrokerStepIsGivenToTheSelectedRows() {
        ImportMultipleContractsWizard wizard = uploadedImport();
        // The step is read again after each NEXT press until BROKER is reached.
        while (wizard.getStep() != ImportStep.BROKER) {
            press("NEXT");
        }
        BrokerAgentSearchField search = inDialog(BrokerAgentSearchField.class, f -> true);
        interact(() -> search.getEditor().setText("Alice"));
        // The first suggestion for the typed text becomes the broker to apply.
        await(() -> !search.getSuggestions().isEmpty());
        BrokerAgent picked = search.getSuggestions().getFirst();
        // what a click on the suggestion does
        interact(() -> {
            search.select(picked);
            search.commit();
        });
        BrokerAgentStepView brokers = inDialog(BrokerAgentStepView.class, v -> true);
        // Selects every row of the step's list, so the broker goes to all rows.
        interact(() -> from(brokers).lookup((ListView<?> l) -> true).queryAs(ListView.class).getSelectionModel().selectAll());
        press("APPLY TO SELECTED");
        await(() -> body(service(CustomerImportFacadeServices.class).getDetail(wizard.getImportUUID().toString())).rows().stream()
                .allMatch(r -> picked.getId().equals(r.brokerId())));
    }

    /** The row of the showing import list with the MPAN. */
    private ImportRowView shownRow(String mpan) {
        // Finds the row view in the wizard's dialog whose row detail has the given mpan.
        return inDialog(ImportRowView.class, r -> r.getRowDetail() != null && mpan.equals(r.getRowDetail().mpan()));
    }

    @Test
    void aRowsMprnAndAddressEditedOnTheWizardsListAreStoredAndShown() {
        ImportMultipleContractsWizard wizard = uploadedImport();
        // The pencil icon inside the row's mpan box opens the MPAN editor.
        click(from(shownRow("1400011223344")).lookup(".mpan-box .ikonli-font-icon").query(), 1);
        DialogPane.Dialog<String> mpan = dialog("Edit Row MPAN");
        interact(() -> mpan.setValue("1400099887766"));
        answer(mpan, ButtonType.OK);
        // The row found under its new mpan keeps the address of row 1400011223344. This shows that
        // the edit changed only the mpan.
        await(() -> storedRow(wizard, "1400099887766").address().equals("5 Harbour Street, Whitby, YO21 3PU"));

        click(from(shownRow("1400099887766")).lookup(".address-box .ikonli-font-icon").query(), 1);
        DialogPane.Dialog<?> address = dialog("Edit Row Address");
        // Fills the address editor with the address looked up for the other meter, 1200012345678.
        lookUpTheMetersAddress("1200012345678", "ADDR-2");
        answer(address, ButtonType.OK);
        // The stored address becomes that of the first meter's row.
        await(() -> storedRow(wizard, "1400099887766").address().equals("3 Harbour Street, Whitby, YO21 3PU"));
        await(() -> "3 Harbour Street, Whitby, YO21 3PU".equals(
                from(shownRow("1400099887766")).lookup(".address-box .field-value").queryAs(Label.class).getText()));
    }

    @Test
    void theDebtHistoryShowsARiseInTheBalanceWithAPlusAndAFallWithAMinus() {
        CustomerSession session = openCustomer("CUST-1001");
        interact(session::showDebt);
        // newest first: 334.50 a week ago over 234.50 two weeks ago is a rise, 0.00 next week over 334.50 now a fall
        node(Label.class, l -> l.getStyleClass().contains("up") && "+ £100.0".equals(l.getText()));
        // The fall is shown by its size with a minus sign: 0.00 − 334.50 = −334.5, shown as "-
        // £334.5".
        node(Label.class, l -> l.getStyleClass().contains("down") && "- £334.5".equals(l.getText()));
    }

    @Test
    void aClickBelowTheRecentSearchesKeepsThePatternTyped() {
        module = openModule(CustomerManagementModule.class);
        interact(module::showSimpleSearchScreen);
        interact(() -> module.setSearchPattern("Moss"));
        // Moss must be in the recent searches before the pattern changes, so the list has content
        // above its empty cells.
        await(() -> module.getSearchedRecently().contains("Moss"));
        interact(() -> module.setSearchPattern("Patel"));
        // The clicked cell is an empty, showing cell of the recent-search list, which lies below
        // its entries.
        ListCell<?> emptyRow = node(ListCell.class, c -> c.getStyleClass().contains("recent-search-list-cell") && c.isEmpty() && showing(c));
        click(emptyRow, 1);
        // Clicking the empty cell must not replace the typed pattern with a recent search.
        assertEquals("Patel", module.getSearchPattern());
    }
}
