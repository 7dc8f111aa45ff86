/*
 * These tests drive the sales module through its screens and then read the results back from the
 * quotation service through `all`, `stored` and `quotation`. `openLaunchPad` makes the quotations
 * list visible and waits until at least three quotations have loaded. `openQuotation` builds on
 * it: it fires the list's open callback and waits until the module's selected session holds that
 * quotation. `openWizard` clicks a "new quotation" action and fills the wizard's shared fields,
 * and `finish` steps through to SUBMIT, so a test sets its own wizard fields between those two
 * calls. Tests that edit a quotation call `save(module)` before they read the service.
 */
package uk.co.pelmedor.desktop.ui.module.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.gemsfx.MultiColumnListView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.address.hub.service.client.AddressHubServices;
import uk.co.pelmedor.crm.contract.management.model.CustomerSearchRequest;
import uk.co.pelmedor.crm.meter.data.hub.service.client.MeterDataHubServices;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.sales.management.client.QuotationService;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgent;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgentCompany;
import uk.co.pelmedor.crm.sales.management.model.quotation.BackingDataFileType;
import uk.co.pelmedor.crm.sales.management.model.quotation.ContractLength;
import uk.co.pelmedor.crm.sales.management.model.quotation.ContractLengthType;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationLite;
import uk.co.pelmedor.crm.sales.management.model.quotation.State;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.crmshell.ProgramTest;
import uk.co.pelmedor.desktop.crmshell.search.RatePlanSearchField;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.crmshell.view.PropertyDetailView;
import uk.co.pelmedor.desktop.shell.ShellNotification.NotificationType;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;
import uk.co.pelmedor.desktop.shell.controls.CrmTextView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.AttachBackingDataFileView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.ChartsView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.ElectricityQuotationStatusButton;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.QuotationDrawerView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.ValidityPeriodView;
import uk.co.pelmedor.desktop.ui.module.product.views.RatePlanTitlePane;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.electricity.ElectricityQuotationSession;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.electricity.NewElectricityQuotationWizard;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.launchpad.QuotationsView;

/**
 * The sales jobs from the program's start: the quotations launch pad's list, search, supply
 * filter and columns, quotations' sessions and their actions, and the new quotation wizard, against
 * the in-memory quotation service.
 */
class SalesJobsTest extends ProgramTest {

    /**
     * Setting the search text to "garage" narrows the filtered list to one quotation. Its name,
     * assignee and customer name are then checked on the `QuotationLite` the view holds.
     */
    @Test
    void browseAndSearchQuotations() {
        QuotationsView quotations = openLaunchPad();
        // The text is set on the search field in a single step instead of being typed. The
        // filtered list is awaited rather than read at once.
        interact(() -> lookup(CrmSearchTextField.class::isInstance).queryAs(CrmSearchTextField.class).setText("garage"));
        await(() -> quotations.getFilteredQuotations().size() == 1);
        QuotationLite garage = quotations.getFilteredQuotations().getFirst();
        assertEquals("Moor Lane Garage", garage.name());
        // the list's "Assigned to" and "Customer" columns answer from the stored quotation
        assertEquals("Owen Pryce", garage.assignee());
        assertEquals("Moor Lane Garage Ltd", garage.customerName());
    }

    /**
     * Filtering on Gas is expected to empty the filtered list. CLEAR must then bring it back to
     * the same size as the unfiltered list, which shows that the filter and not the data caused
     * the empty list.
     */
    @Test
    void filterQuotationsBySupply() {
        QuotationsView quotations = openLaunchPad();
        click("SUPPLY");
        click("Gas");
        click("APPLY");
        await(() -> quotations.getFilteredQuotations().isEmpty());
        // The SUPPLY control is clicked again to reopen the filter before CLEAR, because the
        // earlier APPLY closed it.
        click("SUPPLY");
        click("CLEAR");
        await(() -> quotations.getFilteredQuotations().size() == quotations.getQuotations().size());
    }

    /**
     * Switching to the column layout groups the quotations into columns. The first column must
     * contain the draft "Moor Lane Garage".
     */
    @Test
    void columnViewByState() {
        QuotationsView quotations = openLaunchPad();
        click("Columns");
        // `String.valueOf` turns a still-null view into "null", so the poll keeps waiting instead
        // of throwing.
        await(() -> "COLUMNS".equals(String.valueOf(quotations.getView())));
        // the first column lists the drafts
        MultiColumnListView<QuotationLite> columns = lookup(MultiColumnListView.class::isInstance).query();
        await(() -> columns.getColumns().getFirst().getItems().stream().anyMatch(q -> q.name().equals("Moor Lane Garage")));
    }

    /**
     * Each opened quotation gets its own session and strip tab. The PDF drawer's title is built as
     * "Quotation #<id> - <name>". The rename and status change made on the second tab are saved to
     * Q-1003 only, which is confirmed by Q-1001 keeping its name.
     */
    @Test
    void twoQuotationsOpenInTabsOfTheirOwnAndTheSecondIsSavedThroughItsTab() {
        openQuotation("Harbour Bakery supply");
        SalesManagementModule module = openQuotation("Riverside Café");
        assertEquals(2, module.getSessions().size());
        // Strip cells whose item is null are ignored, so only the cells that show a session are
        // counted, and there should be two.
        assertEquals(2, lookup(".session-strip-cell").match(cell -> ((SalesSessionStripCell) cell).getItem() != null).queryAll().size());
        click("Create Quotation PDF");
        node(QuotationDrawerView.class, drawer -> "Quotation #Q-1003 - Riverside Café".equals(drawer.getTitle()));
        interact(shell::closeDrawer);

        // Every session's header may be in the scene graph, so `match(this::showing)` picks the
        // header button of the tab currently on screen.
        press(lookup(".entity-overview-header .button").match(this::showing).queryAs(Node.class));
        // The rename dialog is recognised by its `TextArea` appearing.
        await(() -> lookup(TextArea.class::isInstance).tryQuery().isPresent());
        interact(() -> lookup(TextArea.class::isInstance).queryAs(TextArea.class).setText("Riverside Café renewal"));
        click("OK");
        ElectricityQuotationStatusButton status = lookup(ElectricityQuotationStatusButton.class::isInstance).query();
        interact(() -> status.setStatus(State.ACTIVE));
        save(module);
        assertEquals("Riverside Café renewal", stored("Q-1003").name());
        assertEquals(State.ACTIVE, stored("Q-1003").status());
        assertEquals("Harbour Bakery supply", stored("Q-1001").name());
        // the PDF drawer shown after the rename is titled with the new name
        click("Create Quotation PDF");
        // Checking `showing(drawer)` as well skips the first drawer, which stays in the scene
        // after closing with the old title. The new title carries the renamed quotation.
        node(QuotationDrawerView.class, drawer -> showing(drawer) && "Quotation #Q-1003 - Riverside Café renewal".equals(drawer.getTitle()));
        interact(shell::closeDrawer);

        // back on the first tab, its page shows the first quotation
        press(lookup(".session-strip-cell").match(cell -> ((SalesSessionStripCell) cell).getItem() == module.getSessions().getFirst()).queryAs(Node.class));
        await(() -> module.getSelectedSession() == module.getSessions().getFirst());
        assertEquals("Q-1001", ((ElectricityQuotationSession) module.getSelectedSession()).getQuotation().getId());
        // The search is confined to the header, and `showing` is required, so a label from the
        // other tab's header cannot satisfy this check.
        await(() -> lookup(".entity-overview-header").lookup((Node n) -> n instanceof Labeled l && "Harbour Bakery supply".equals(l.getText()))
                .match(this::showing).tryQuery().isPresent());
    }

    /**
     * Opening a quotation that is already open reuses its session: the count stays at one, that
     * session is selected, and a status change saved through it reaches Q-1001.
     */
    @Test
    void aQuotationOpenedAgainWhileOpenKeepsItsTabAndIsSavedThroughIt() {
        openQuotation("Harbour Bakery supply");
        SalesManagementModule module = openQuotation("Harbour Bakery supply");
        assertEquals(1, module.getSessions().size());
        assertSame(module.getSessions().getFirst(), module.getSelectedSession());
        ElectricityQuotationStatusButton status = lookup(ElectricityQuotationStatusButton.class::isInstance).query();
        interact(() -> status.setStatus(State.EXPIRED));
        save(module);
        assertEquals(State.EXPIRED, stored("Q-1001").status());
    }

    /**
     * The "New Quotation" action on a quotation's page starts the wizard. The wizard is given an
     * existing rate plan in place of the new plan that `openWizard` set. The new quotation is
     * stored as a draft with the wizard's customer company and agent. When opened, it shows zero
     * consumption and raises no error notifications.
     */
    @Test
    void aNewQuotationFromAQuotationsPageOpensWithItsOwnEmptyFigures() {
        SalesManagementModule module = openQuotation("Harbour Bakery supply");
        NewElectricityQuotationWizard wizard = openWizard("New Quotation", "Bridge Street supply");
        RatePlansService ratePlans = context.getInstance(RatePlansService.class);
        // The rate plan is fetched from the service by its id "ERP-1", then passed to the wizard
        // as a `RatePlanLite`.
        ElectricityRatePlan standard = body(ratePlans.getElectricityRatePlanById("ERP-1"));
        interact(() -> {
            BrokerAgent agent = new BrokerAgent();
            agent.setName("Alice Marsh");
            wizard.setBrokerAgent(agent);
            wizard.setNewCustomer(true);
            wizard.setCustomerTitle("Mr");
            wizard.setCustomerFirstName("Sam");
            wizard.setCustomerLastName("Bridge");
            wizard.setCustomerMail("sam@bridge.example");
            wizard.setCustomerPhoneNumber("+441632960001");
            wizard.setCustomerCompanyName("Bridge Street Deli");
            wizard.setCustomerAddress(new SummarizedAddress());
            // an existing rate plan, as the rate plan search field hands it on
            wizard.setNewRatePlan(false);
            wizard.setRatePlanLite(standard);
        });
        // The wizard resolves the full rate plan from the lite one after a delay, so the test
        // waits for it before stepping on.
        await(() -> wizard.getRatePlan() != null);
        finish();
        await(() -> quotation("Bridge Street supply") != null);
        assertEquals(State.DRAFT, quotation("Bridge Street supply").status());
        assertEquals("Bridge Street Deli", quotation("Bridge Street supply").customerName());
        assertEquals("Alice Marsh", quotation("Bridge Street supply").assignee());

        // listed once the toolbar's refresh reloads the quotations, and opened, its page shows its
        // own consumption figures (none), not the first quotation's
        QuotationsView quotations = openLaunchPad();
        interact(module::refresh);
        await(() -> quotations.getQuotations().stream().anyMatch(q -> "Bridge Street supply".equals(q.name())));
        openQuotation("Bridge Street supply");
        // "0.0 KWH" is the total for a quotation with no consumption data. A value taken from the
        // first quotation's figures would fail this check.
        await(() -> lookup("#totalAmountUsedLabel").match(this::showing).queryAs(Labeled.class).getText().equals("0.0 KWH"));
        click("View All Graphs");
        await(() -> lookup(ChartsView.class::isInstance).tryQuery().isPresent());
        // Every notification in every group is scanned, and the test fails if any one carries the
        // ERROR type as its user object.
        assertTrue(shell.getNotificationGroups().stream().flatMap(group -> group.getNotifications().stream())
                .noneMatch(notification -> notification.getUserObject() == NotificationType.ERROR));
    }

    /**
     * Searching "Standard" in the wizard's rate plan field must offer exactly one suggestion, the
     * electricity plan. Committing that suggestion must make it the wizard's rate plan, compared
     * by id.
     */
    @Test
    void theWizardsRatePlanSearchOffersElectricityPlansAndThePickBecomesTheQuotationsPlan() {
        NewElectricityQuotationWizard wizard = wizardAtRatePlanStep("Dock Road supply");
        RatePlanSearchField search = lookup(RatePlanSearchField.class::isInstance).query();
        interact(() -> search.getEditor().setText("Standard"));
        await(() -> !search.getSuggestions().isEmpty());
        // the electricity rate plan once, and no gas rate plan
        assertEquals(List.of("Standard Domestic 2026"), search.getSuggestions().stream().map(RatePlanLite::getName).toList());
        RatePlanLite picked = search.getSuggestions().getFirst();
        // what a click on the suggestion does
        interact(() -> {
            // `select` followed by `commit` reproduces what a click on a suggestion does.
            search.select(picked);
            search.commit();
        });
        await(() -> wizard.getRatePlan() != null);
        assertEquals(picked.getId(), wizard.getRatePlan().getId());
    }

    /**
     * "Create Service Contract" on the quotation's page adds exactly one electricity contract for
     * customer CUST-1002. The new contract is recognised by its measuring point's MPRN.
     */
    @Test
    void createAServiceContractForTheQuotedCustomer() {
        openQuotation("Harbour Bakery supply");
        UserServices users = context.getInstance(UserServices.class);
        // The contract count is taken before the click so the test can wait for exactly one more.
        int before = body(users.getCustomerElectricityContracts("CUST-1002")).size();
        click("Create Service Contract");
        await(() -> body(users.getCustomerElectricityContracts("CUST-1002")).size() == before + 1);
        assertTrue(body(users.getCustomerElectricityContracts("CUST-1002")).stream()
                .anyMatch(contract -> "1200012345678".equals(contract.getMeasuringPoint().getMprn())));
    }

    /**
     * For a quotation whose customer is new, creating the service contract registers the customer.
     * It then opens the customer's page, which shows the contact's name as "last, first", the
     * company name and an address starting with the street line.
     */
    @Test
    void createAServiceContractRegistersTheQuotedNewCustomerAndOpensItsPage() {
        openQuotation("Moor Lane Garage");
        click("Create Service Contract");
        // the customer's page, headed by the contact's name, with the quotation's company and address
        node(EntityOverviewHeader.class, header -> showing(header) && "Ashworth, Ken".equals(header.getEntityName()));
        node(PropertyDetailView.class, view -> showing(view) && view.getItems().stream().anyMatch(i -> "Moor Lane Garage Ltd".equals(i.getValue())));
        node(CrmTextView.class, address -> showing(address) && address.getText().startsWith("90 Moor Lane"));
    }

    /**
     * Editing the validity period is checked with a start of 4 January 2027 and two weeks' length,
     * which gives 18 January 2027. The page shows this as "04/01/2027 - 18/01/2027" before saving.
     * After saving, the start is stored as the quotation's `createDate` and the end as its
     * `expiredDate`.
     */
    @Test
    void editTheValidityPeriodOfAQuotation() {
        SalesManagementModule module = openQuotation("Moor Lane Garage");
        click("Edit Period");
        await(() -> lookup(ValidityPeriodView.class::isInstance).tryQuery().isPresent());
        ValidityPeriodView period = lookup(ValidityPeriodView.class::isInstance).query();
        interact(() -> {
            period.setValidityFromDate(LocalDate.of(2027, 1, 4));
            period.setValidityPeriod(Period.ofWeeks(2));
        });
        click("OK");
        // the page shows the new period before it is saved
        await(() -> lookup("04/01/2027 - 18/01/2027").tryQuery().isPresent());
        save(module);
        assertEquals(LocalDate.of(2027, 1, 4), stored("Q-1002").createDate());
        assertEquals(LocalDate.of(2027, 1, 18), stored("Q-1002").expiredDate());
    }

    @Test
    void attachAConsumptionFileThroughTheFileDialog(@TempDir Path folder) throws IOException {
        openQuotation("Moor Lane Garage");
        click("Attach File");
        await(() -> lookup(AttachBackingDataFileView.class::isInstance).tryQuery().isPresent());
        AttachBackingDataFileView attach = lookup(AttachBackingDataFileView.class::isInstance).query();
        interact(() -> attach.setFileType(BackingDataFileType.CONSUMPTION_FILE));
        Path file = Files.writeString(folder.resolve("moor-lane-2025.csv"), "mprn,date,kwh\n1900087654321,2025-01-15,118.2\n");
        ButtonBase browse = lookup("BROWSE").queryAs(ButtonBase.class);
        // `chooseFile` from `ProgramTest` runs `browse::fire` and answers the file dialog that it
        // opens with `file`.
        chooseFile(browse::fire, file);
        await(() -> body(context.getInstance(QuotationService.class).getElectricityQuotation("Q-1002")).getBackingDataFiles().stream()
                .anyMatch(f -> "moor-lane-2025.csv".equals(f.getFileName())));
        click("Close");
        // the quotation's page lists the attached file
        await(() -> lookup("moor-lane-2025.csv").match(this::showing).tryQuery().isPresent());
    }

    /**
     * In this wizard run the agent, the customer and the rate plan are all new. The stored
     * quotation takes the new agent's name as its assignee and "first last" as its customer name.
     * Its page shows a rate plan titled after the quotation. "Create Service Contract" then stores
     * the customer with a contract on the meter that `openWizard` set.
     */
    @Test
    void aQuotationWithANewAgentCustomerAndRatePlanOpensWithItsPlanAndBecomesTheCustomersContract() {
        openLaunchPad();
        NewElectricityQuotationWizard wizard = openWizard("New Electricity Quotation", "Mill Yard supply");
        interact(() -> {
            wizard.setNewAgent(true);
            wizard.setNewAgentName("Nia Cole");
            wizard.setNewAgentEmail("nia@northgate.example");
            BrokerAgentCompany company = new BrokerAgentCompany();
            company.setName("Northgate Energy Brokers");
            wizard.setNewAgentCompany(company);
            wizard.setNewCustomer(true);
            wizard.setCustomerTitle("Ms");
            wizard.setCustomerFirstName("Ada");
            wizard.setCustomerLastName("Mill");
            wizard.setCustomerMail("ada@millyard.example");
            wizard.setCustomerPhoneNumber("+441632960002");
            // an address as the address editor's lookup finds it
            wizard.setCustomerAddress(body(context.getInstance(AddressHubServices.class).lookup("Mill Lane")).getFirst());
        });
        finish();
        await(() -> quotation("Mill Yard supply") != null);
        assertEquals("Nia Cole", quotation("Mill Yard supply").assignee());
        assertEquals("Ada Mill", quotation("Mill Yard supply").customerName());

        QuotationsView quotations = openLaunchPad();
        interact(context.getInstance(SalesManagementModule.class)::refresh);
        await(() -> quotations.getQuotations().stream().anyMatch(q -> "Mill Yard supply".equals(q.name())));
        openQuotation("Mill Yard supply");
        // the page shows the rate plan that New Rate Plan made
        node(RatePlanTitlePane.class, pane -> "Electricity Rate Plan\nRate Plan - Mill Yard supply".equals(pane.getTitle()));
        click("Create Service Contract");
        // the new customer is stored, with the contract for the quoted meter
        CustomerSearchRequest ada = new CustomerSearchRequest();
        ada.setFirstName("Ada");
        ada.setLastName("Mill");
        UserServices users = context.getInstance(UserServices.class);
        // The search by first and last name must find exactly one customer, so a duplicate
        // registration would fail the test.
        await(() -> body(users.search(ada)).size() == 1);
        // The MPRN expected here is the meter that `openWizard` set by that number.
        assertEquals("1012345678901", body(users.getCustomerElectricityContracts(body(users.search(ada)).getFirst().getId())).getFirst().getMeasuringPoint().getMprn());
    }

    @Test
    void aQuotationWithoutANameIsRefused() {
        openLaunchPad();
        int before = all().size();
        openWizard("New Electricity Quotation", null);
        click("NEXT");
        // the wizard stays on its first step, and nothing is created
        assertTrue(lookup("Quotation Name").match(Node::isVisible).tryQuery().isPresent());
        assertTrue(lookup("NEXT").match(Node::isVisible).queryAs(Node.class).isDisabled());
        assertEquals(before, all().size());
    }

    private QuotationsView openLaunchPad() {
        // When the module shows its start page, the quotations view is already there. Otherwise
        // the search button brings the view back.
        if (!openModule(SalesManagementModule.class).isShowStartPage()) {
            // the toolbar's search button, left of the quotations' tabs
            press(lookup(".search-button").match(this::showing).queryAs(Node.class));
        }
        QuotationsView quotations = lookup(QuotationsView.class::isInstance).query();
        // At least three quotations are awaited because the tests rely on the entries Q-1001 to
        // Q-1003 having loaded.
        await(() -> quotations.getQuotations().size() >= 3);
        return quotations;
    }

    private SalesManagementModule openQuotation(String name) {
        QuotationsView quotations = openLaunchPad();
        SalesManagementModule module = context.getInstance(SalesManagementModule.class);
        // `orElseThrow` fails the test at once if no listed quotation has exactly this name.
        QuotationLite quotation = quotations.getQuotations().stream().filter(q -> name.equals(q.name())).findFirst().orElseThrow();
        // what a double click on the quotation's row does
        interact(() -> quotations.getOnOpenQuotation().accept(quotation));
        // The test waits for the status button as well as the session, because callers look the
        // button up straight after this returns.
        await(() -> module.getSelectedSession() instanceof ElectricityQuotationSession session && quotation.id().equals(session.getQuotation().getId())
                && lookup(ElectricityQuotationStatusButton.class::isInstance).tryQuery().isPresent());
        return module;
    }

    private NewElectricityQuotationWizard openWizard(String action, String name) {
        // `action` is the label of the button that starts the wizard. It differs between the
        // launch pad and a quotation's page.
        click(action);
        await(() -> lookup(NewElectricityQuotationWizard.class::isInstance).tryQuery().isPresent());
        NewElectricityQuotationWizard wizard = lookup(NewElectricityQuotationWizard.class::isInstance).query();
        interact(() -> {
            // `name` may be null, which is how the refusal test leaves the name empty.
            wizard.setName(name);
            // The meter is fetched from the meter data hub by its MPRN, and the later contract
            // checks look for that same number.
            wizard.setMeter(body(context.getInstance(MeterDataHubServices.class).getElectricityMeterByMPRN("1012345678901")));
            wizard.setEac(12000.0);
            // This defaults to making a new rate plan. Tests that pick an existing plan set it to
            // false afterwards.
            wizard.setNewRatePlan(true);
            // The validity starts on the day the test runs and lasts one month, so no fixed date
            // can fall in the past.
            wizard.setValidityFromDate(LocalDate.now());
            wizard.setValidityPeriod(Period.ofMonths(1));
            ContractLength length = new ContractLength();
            length.setLength(1);
            length.setContractLengthType(ContractLengthType.YEARS);
            wizard.setContractLength(length);
        });
        return wizard;
    }

    // the wizard's six steps: NEXT through them, SUBMIT on the last
    private void finish() {
        // Five NEXT clicks take the wizard from its first step to its sixth.
        for (int step = 0; step < 5; step++) {
            click("NEXT");
        }
        click("SUBMIT");
    }

    private QuotationLite quotation(String name) {
        // Returns null while no stored quotation has the name, so callers can poll it inside
        // `await`.
        return all().stream().filter(q -> name.equals(q.name())).findFirst().orElse(null);
    }

    /** A new electricity quotation's wizard, with a broker agent and an existing rate plan, on its rate plan step. */
    private NewElectricityQuotationWizard wizardAtRatePlanStep(String name) {
        // The wizard gets an existing agent, and `newRatePlan` is set to false. The search field
        // must then supply the plan.
        openLaunchPad();
        NewElectricityQuotationWizard wizard = openWizard("New Electricity Quotation", name);
        interact(() -> {
            BrokerAgent agent = new BrokerAgent();
            agent.setName("Alice Marsh");
            wizard.setBrokerAgent(agent);
            wizard.setNewRatePlan(false);
        });
        // on to the rate plan step
        for (int step = 0; step < 3; step++) {
            // Three NEXT clicks move from the first step to the fourth, which is the rate plan
            // step.
            click("NEXT");
        }
        return wizard;
    }

    private QuotationLite stored(String id) {
        // Unlike `quotation`, this fails at once when the id is absent, because callers expect the
        // quotation to exist already.
        return all().stream().filter(q -> id.equals(q.id())).findFirst().orElseThrow();
    }

    private List<QuotationLite> all() {
        // Each call asks the quotation service again, so a read made after `save` sees the stored
        // values.
        return body(context.getInstance(QuotationService.class).getAllQuotations());
    }

    @Test
    void aRatePlanPickedAndClearedAgainHoldsTheWizardAtItsRatePlanStep() {
        NewElectricityQuotationWizard wizard = wizardAtRatePlanStep("Canal Wharf supply");
        RatePlanSearchField search = lookup(RatePlanSearchField.class::isInstance).query();
        interact(() -> search.getEditor().setText("Standard"));
        await(() -> !search.getSuggestions().isEmpty());
        interact(() -> {
            search.select(search.getSuggestions().getFirst());
            search.commit();
        });
        await(() -> wizard.getRatePlan() != null);
        // Clearing the field is the only change made after the wizard resolved the plan.
        interact(search::clear);
        click("NEXT");
        // the wizard stays on its rate plan step
        assertTrue(showing(search));
        assertTrue(lookup("NEXT").match(Node::isVisible).queryAs(Node.class).isDisabled());
    }
}
