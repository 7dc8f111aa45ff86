/*
 * Exercises the contract management module against the services bound in the test context. It
 * browses contracts and definitions by category and search, and opens a subscription contract. It
 * edits product contract definitions (name, discounts, conditions, legal template, description,
 * customer id) and checks what ProductContractsService then stores. Every test starts with the
 * module open and both lists bound by id. Definition edits go through the selected PCDSession and
 * are written with save, which waits for the session's callback before anything is read back. One
 * test creates a subscription in the customer module and then looks for it under the browser's In
 * progress category.
 */
package uk.co.pelmedor.desktop.ui.module.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;


import uk.co.pelmedor.crm.contract.management.model.ContractSearchResultItem;
import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.contract.management.model.ProductContractCondition;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.discount.management.model.Applicability;
import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;
import uk.co.pelmedor.crm.discount.management.model.DiscounterStatus;
import uk.co.pelmedor.crm.discount.management.model.DiscounterTarget;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.crm.product.management.client.ProductDiscountersService;
import uk.co.pelmedor.crm.product.management.model.PCDSearchResultItem;
import uk.co.pelmedor.crm.user.management.service.client.ContractOperationsServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.AuditLogView;
import uk.co.pelmedor.desktop.crmshell.ProgramTest;
import uk.co.pelmedor.desktop.crmshell.TitledItemFieldContainer;
import uk.co.pelmedor.desktop.crmshell.fields.DoubleNumberTextField;
import uk.co.pelmedor.desktop.crmshell.view.DiscountsContainer;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.ui.module.contract.pcd.CreatePCCForm;
import uk.co.pelmedor.desktop.ui.module.contract.pcd.PCCView;
import uk.co.pelmedor.desktop.ui.module.contract.pcd.PCDSession;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.CreateSubscriptionCSCForm;

/**
 * The contract browser and definition jobs, against the in-memory contract services.
 */
class ContractJobsTest extends ProgramTest {

    private ContractManagementModule module;
    private ProductContractsService definitions;
    private AdvancedItemListView<ContractSearchResultItem> contracts;
    private AdvancedItemListView<PCDSearchResultItem> pcds;

    @BeforeEach
    void openBrowser() {
        // Runs before each test. pcdListView is bound here before its tab is clicked, and
        // openDefinition clicks that tab before waiting on the list.
        module = openModule(ContractManagementModule.class);
        definitions = context.getInstance(ProductContractsService.class);
        contracts = lookup("#cscListView").query();
        pcds = lookup("#pcdListView").query();
    }

    @Test
    void theListsShowOnOpeningByCategoryAndBySearch() {
        // All four seeded contracts must be listed before categories are used.
        await(() -> ids(contracts).containsAll(List.of("ESC-1001", "GSC-1001", "SC-1001", "DC-1001")));
        ContractBrowser browser = lookup("#contractBrowser").query();
        await(() -> !browser.getTopCategories().isEmpty());
        ContractBrowser.TopCategory<?> active = browser.getTopCategories().stream().filter(category -> "Active".equals(category.getTitle())).findFirst().orElseThrow();
        interact(() -> browser.setSelectedTopCategory(active));
        // Active narrows the list to exactly ESC-1001 and DC-1001. Selecting null below returns to
        // all four.
        await(() -> ids(contracts).size() == 2 && ids(contracts).containsAll(List.of("ESC-1001", "DC-1001")));
        interact(() -> browser.setSelectedTopCategory(null));
        await(() -> ids(contracts).containsAll(List.of("ESC-1001", "GSC-1001", "SC-1001", "DC-1001")));
        // Text typed into the contract section's field must leave only SC-1001.
        interact(() -> from(lookup("#cscSectionPane").<Node>query()).lookup(".text-field").<TextInputControl>query().setText("Patel"));
        await(() -> ids(contracts).equals(List.of("SC-1001")));

        // The tab is a VBox whose click handler is called directly with a null event, so the
        // handler must not read the event.
        interact(() -> lookup("#pcdTab").<VBox>query().getOnMouseClicked().handle(null));
        await(() -> ids(pcds).containsAll(List.of("PCD-1", "PCD-G1", "PCD-S1")));
        assertTrue(lookup("#pcdSectionPane").query().isVisible());
    }

    @Test
    void aSubscriptionContractAndADefinitionOpen() {
        await(() -> ids(contracts).contains("SC-1001"));
        open(contracts, "SC-1001");
        // Opening a subscription contract switches to the customer module. The dialog list must
        // stay empty.
        await(() -> shell.getSelectedModule() instanceof CustomerManagementModule);
        assertTrue(shell.getDialogs().isEmpty());

        openModule(ContractManagementModule.class);
        PCDSession session = openDefinition("PCD-S1");
        assertEquals("Energy Insights", session.getModelObject().getName());
    }

    @Test
    void aRenamedDefinitionIsSavedWithItsDiscounts() {
        PCDSession session = openDefinition("PCD-G1");
        // The header's edit action opens a prompt that enterText fills and confirms.
        interact(() -> lookup((Node node) -> node instanceof EntityOverviewHeader).<EntityOverviewHeader>query().getOnEdit().run());
        enterText("Variable Gas 2027");
        // The discount is built from the first PCD-level discounter, set active with an empty
        // Applicability, and handed to the container's add callback.
        DiscounterApplicability discount = new DiscounterApplicability();
        discount.setDescriptor(body(context.getInstance(ProductDiscountersService.class).getDiscounters(DiscounterTarget.PRODUCT_CONTRACT, "PCD")).getFirst());
        discount.setStatus(DiscounterStatus.ACTIVE);
        discount.setApplicability(new Applicability());
        interact(() -> lookup((Node node) -> node instanceof DiscountsContainer).<DiscountsContainer>query().getOnAddApplicability().accept(discount));
        await(() -> session.getDiscounterApplicabilities().size() == 1);

        save(session);
        ProductContractDefinition stored = body(definitions.getProductContract("PCD-G1"));
        assertEquals("Variable Gas 2027", stored.getName());
        assertEquals(1, stored.getDiscounterApplicabilities().size());
    }

    @Test
    void aConditionAndALegalTemplateAreAdded() {
        PCDSession session = openDefinition("PCD-2");
        addCondition();
        press("Add Legal Template");
        // The template chooser is the non-empty list view whose first item's class is named
        // LegalTemplateDefinition. Its first entry is expected to be stored as LT-1.
        ListView<?> templates = lookup(".list-view").match(node -> !((ListView<?>) node).getItems().isEmpty() && ((ListView<?>) node).getItems().getFirst().getClass().getSimpleName().equals("LegalTemplateDefinition")).query();
        interact(() -> templates.getSelectionModel().select(0));
        press("OK");

        save(session);
        ProductContractDefinition stored = body(definitions.getProductContract("PCD-2"));
        // The first condition from the service is expected to be named "Minimum term".
        assertEquals("Minimum term", stored.getProductContractConditions().getFirst().getName());
        assertEquals("LT-1", stored.getLegalTemplateDefinition().getId());
    }

    @Test
    void aConditionEditedOnItsCardShowsAndIsSavedWithItsNewNameAndDescription() {
        PCDSession session = openDefinition("PCD-G1");
        CreatePCCForm added = addCondition();
        // The header button of the showing condition card opens a second CreatePCCForm. That form
        // is told apart from the one used to add by identity.
        press(from(node(PCCView.class, this::showing)).lookup(".header .button").queryAs(Node.class));
        CreatePCCForm form = node(CreatePCCForm.class, edit -> edit != added);
        interact(() -> {
            form.setName("Twelve months");
            form.setDescription("At least a year of supply");
        });
        press("SUBMIT");
        // The card's labels must show both new texts before saving.
        await(() -> from(node(PCCView.class, this::showing)).lookup(".label").queryAllAs(Label.class).stream().map(Label::getText).toList()
                .containsAll(List.of("Twelve months", "At least a year of supply")));

        save(session);
        ProductContractCondition stored = body(definitions.getProductContract("PCD-G1")).getProductContractConditions().getFirst();
        assertEquals(List.of("Twelve months", "At least a year of supply"), List.of(stored.getName(), stored.getDescription()));
    }

    @Test
    void aConditionsValueChangedInTheEditDialogAndCancelledIsSavedWithItsValueFromBefore() {
        PCDSession session = openDefinition("PCD-1");
        CreatePCCForm added = addCondition();
        // The value as added is kept, so that after CANCEL the stored value can be compared with
        // it.
        Object before = added.getContractCondition().getCriteriaParameter().getExpectedValue();
        press(from(node(PCCView.class, this::showing)).lookup(".header .button").queryAs(Node.class));
        CreatePCCForm form = node(CreatePCCForm.class, edit -> edit != added);
        // "30" is typed into the number field only to be discarded by CANCEL.
        interact(() -> from(form).lookup((Node node) -> node instanceof DoubleNumberTextField).<TextInputControl>query().setText("30"));
        press("CANCEL");

        save(session);
        assertEquals(before, body(definitions.getProductContract("PCD-1")).getProductContractConditions().getFirst().getContractCondition().getCriteriaParameter().getExpectedValue());
    }

    @Test
    void aDefinitionsDescriptionAndCustomerIdAreEdited() {
        PCDSession session = openDefinition("PCD-S1");
        // the page is too narrow for the overview beside the details: the side bar's toggle shows it
        press(lookup(".maximize-button").match(this::showing).queryAs(Node.class));
        press("Edit Description");
        enterText("Monthly energy insights");
        press("Edit Customer ID");
        enterText("CUST-1002");

        save(session);
        ProductContractDefinition stored = body(definitions.getProductContract("PCD-S1"));
        assertEquals("Monthly energy insights", stored.getDescription());
        assertEquals("CUST-1002", stored.getCustomerId());
    }

    @Test
    void aContractCreatedForACustomerShowsInTheBrowser() {
        CustomerManagementModule customers = openModule(CustomerManagementModule.class);
        // showCustomer reports through a callback. The future completes on it so the test can wait
        // for the customer page.
        CompletableFuture<Object> opened = new CompletableFuture<>();
        interact(() -> customers.showCustomer("CUST-1001", opened::complete));
        await(opened::isDone);
        await(() -> lookup((Node node) -> node instanceof TitledItemFieldContainer<?> c && "Subscriptions".equals(c.getTitle()) && showing(c)).tryQuery().isPresent());
        TitledItemFieldContainer<?> subscriptions = lookup((Node node) -> node instanceof TitledItemFieldContainer<?> c && "Subscriptions".equals(c.getTitle()) && showing(c)).query();
        // The container's add callback is called with null to open the subscription form.
        interact(() -> subscriptions.getOnAddItem().accept(null));
        await(() -> lookup((Node node) -> node instanceof CreateSubscriptionCSCForm).tryQuery().isPresent());
        CreateSubscriptionCSCForm form = lookup((Node node) -> node instanceof CreateSubscriptionCSCForm).query();
        await(() -> !form.getProductTypes().isEmpty());
        interact(() -> form.setProductType(form.getProductTypes().getFirst()));
        await(() -> !form.getSubscriptions().isEmpty());
        interact(() -> form.setSubscription(form.getSubscriptions().getFirst()));
        click("NEXT");
        await(() -> !form.getPcdInfoList().isEmpty());
        interact(() -> form.setPcdInfo(form.getPcdInfoList().getFirst()));
        // The number of NEXT steps before SUBMIT is not fixed, so NEXT is clicked until a showing
        // SUBMIT appears.
        while (lookup("SUBMIT").match(this::showing).tryQuery().isEmpty()) {
            click("NEXT");
        }
        click("SUBMIT");
        UserServices users = context.getInstance(UserServices.class);
        await(() -> !body(users.getCustomerSubscriptions("CUST-1001")).isEmpty());
        // The new contract's id is taken from the first subscription the service now holds for the
        // customer.
        String created = body(users.getCustomerSubscriptions("CUST-1001")).getFirst().getId();

        openModule(ContractManagementModule.class);
        ContractBrowser browser = lookup("#contractBrowser").query();
        ContractBrowser.TopCategory<?> inProgress = browser.getTopCategories().stream().filter(category -> "In progress".equals(category.getTitle())).findFirst().orElseThrow();
        // A newly created contract is expected under In progress.
        interact(() -> browser.setSelectedTopCategory(inProgress));
        await(() -> ids(contracts).contains(created));
    }

    @Test
    void refreshShowsAContractTerminatedSince() {
        await(() -> ids(contracts).contains("GSC-1001"));
        // The status is changed through the operations service and not through the UI, so only a
        // refresh can bring it into the list.
        body(context.getInstance(ContractOperationsServices.class).executeGasContractOperation("GSC-1001", ContractStatus.TERMINATED.name()));
        press(lookup(".refresh-button").match(this::showing).queryAs(Node.class));
        // Both the id and the TERMINATED status must match, so an item still showing the old
        // status does not pass.
        await(() -> contracts.getItems().stream().anyMatch(item -> "GSC-1001".equals(item.getId()) && item.getContractStatus() == ContractStatus.TERMINATED));
    }

    /** Adds the first contract condition to the open definition through Add Condition, and returns the form it was added with. */
    private CreatePCCForm addCondition() {
        press("Add Condition");
        CreatePCCForm form = lookup((Node node) -> node instanceof CreatePCCForm).query();
        // The form gets the service's first contract condition, and no other field is set before
        // SUBMIT.
        interact(() -> form.setContractCondition(body(definitions.getAllContractConditions()).getFirst()));
        press("SUBMIT");
        return form;
    }

    private PCDSession openDefinition(String id) {
        interact(() -> lookup("#pcdTab").<VBox>query().getOnMouseClicked().handle(null));
        await(() -> ids(pcds).contains(id));
        open(pcds, id);
        // Waits until the selected session belongs to this id, since the previously opened
        // definition may still be selected.
        await(() -> module.getSelectedPCDSession() != null && id.equals(module.getSelectedPCDSession().getModelObject().getId()));
        return module.getSelectedPCDSession();
    }

    @SuppressWarnings("unchecked")
    private <T> void open(AdvancedItemListView<T> list, String id) {
        // The row is found among the list's AdvancedItemViews by comparing ids. Rows without an
        // item are skipped.
        AdvancedItemView<T, ?> view = (AdvancedItemView<T, ?>) from(list).lookup((Node node) -> node instanceof AdvancedItemView<?, ?> item
                && item.getItem() != null && id.equals(ids(List.of(item.getItem())).getFirst())).query();
        // The open callback is called with the row's item directly instead of clicking the row.
        interact(() -> view.getOnOpenItem().accept(view.getItem()));
    }

    private void save(PCDSession session) {
        // The flag is set by the save callback, and the wait on it keeps the read-back from
        // running before the save is done.
        AtomicBoolean saved = new AtomicBoolean();
        interact(() -> session.save(definition -> saved.set(true)));
        await(saved::get);
    }

    private void enterText(String text) {
        // The prompt's text input is found under .prompt-node-wrapper, and OK confirms it.
        interact(() -> lookup(".prompt-node-wrapper .text-input").<TextInputControl>query().setText(text));
        press("OK");
    }

    private static List<String> ids(AdvancedItemListView<?> list) {
        return ids(list.getItems());
    }

    private static List<String> ids(List<?> items) {
        // A ContractSearchResultItem gives its id. Anything else is cast to PCDSearchResultItem,
        // so another type throws ClassCastException.
        return items.stream().map(item -> item instanceof ContractSearchResultItem contract ? contract.getId() : ((PCDSearchResultItem) item).getId()).toList();
    }

    @Test
    void aDefinitionOpenedAfterAnotherShowsItsOwnAuditTrail() {
        // PCD-5 is opened first, so the audit view has to switch to PCD-1's trail. A showing "Pcd
        // Created" label is awaited.
        openDefinition("PCD-5");
        openDefinition("PCD-1");
        AuditLogView audit = node(AuditLogView.class, this::showing);
        await(() -> from(audit).lookup(".action-label").queryAllAs(Label.class).stream().anyMatch(label -> showing(label) && "Pcd Created".equals(label.getText())));
    }

    @Test
    void allAndACategorysOwnSubcategoryListTheirContractsAndAStatusShowsItsCount() {
        await(() -> !ids(contracts).isEmpty());
        List<String> every = ids(contracts);
        ContractBrowser browser = lookup("#contractBrowser").query();
        await(() -> !browser.getTopCategories().isEmpty());
        ContractBrowser.TopCategory<?> inProgress = browser.getTopCategories().stream().filter(category -> "In progress".equals(category.getTitle())).findFirst().orElseThrow();
        interact(() -> browser.setSelectedTopCategory(inProgress));
        // In progress must list a non-empty set that differs from the full list. It is kept for
        // comparison after the subcategory changes.
        await(() -> !ids(contracts).isEmpty() && !ids(contracts).equals(every));
        List<String> listed = ids(contracts);

        // a status that no contract has shows its count, 0, and lists none; the category's own
        // subcategory, the first, lists the category's contracts again
        ContractBrowser.Subcategory<?> pending = inProgress.getSubcategories().stream().filter(sub -> sub.getUserObject() == ContractStatus.PENDING_APPROVAL).findFirst().orElseThrow();
        interact(() -> browser.setSelectedSubcategory(pending));
        await(() -> ids(contracts).isEmpty());
        // The chart shows the pending status's count as the text "0".
        assertEquals("0", browser.getChartValue());
        interact(() -> browser.setSelectedSubcategory(inProgress.getSubcategories().getFirst()));
        await(() -> ids(contracts).equals(listed));

        // The first top category must list every contract again.
        interact(() -> browser.setSelectedTopCategory(browser.getTopCategories().getFirst()));
        await(() -> ids(contracts).equals(every));
        assertEquals(List.of(), uncaught);
    }

    @Test
    void aDiscountIsAddedOnlyOnceItsApplicabilityIsChosen() {
        PCDSession session = openDefinition("PCD-5");
        // A click on an empty, showing discount field opens the discounter form.
        click(node(DiscountsContainer.DiscountItemField.class, field -> !field.isFilled() && showing(field)), 1);
        DiscountsContainer.DiscounterFormView form = node(DiscountsContainer.DiscounterFormView.class, this::showing);
        interact(() -> {
            form.setName("Loyalty");
            from(form).lookup(".combo-box").<ComboBox<?>>query().getSelectionModel().select(0);
        });
        press("SUBMIT");
        // With only the name and the first combo box set, SUBMIT must not add a discount.
        assertTrue(session.getDiscounterApplicabilities().isEmpty());

        // The form's last combo box is chosen next. After that, SUBMIT adds exactly one discount
        // and nothing is collected in uncaught.
        interact(() -> from(form).lookup(".combo-box").queryAllAs(ComboBox.class).stream().reduce((first, last) -> last).orElseThrow().getSelectionModel().select(0));
        press("SUBMIT");
        await(() -> session.getDiscounterApplicabilities().size() == 1);
        assertTrue(uncaught.isEmpty());
    }
}
