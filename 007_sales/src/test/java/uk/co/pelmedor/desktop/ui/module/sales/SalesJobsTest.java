package uk.co.pelmedor.desktop.ui.module.sales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.gemsfx.MultiColumnListView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.meter.data.hub.service.client.MeterDataHubServices;
import uk.co.pelmedor.crm.sales.management.client.QuotationService;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgent;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgentCompany;
import uk.co.pelmedor.crm.sales.management.model.quotation.ContractLength;
import uk.co.pelmedor.crm.sales.management.model.quotation.ContractLengthType;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationLite;
import uk.co.pelmedor.crm.sales.management.model.quotation.State;
import uk.co.pelmedor.desktop.crmshell.ProgramTest;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.ElectricityQuotationStatusButton;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.electricity.ElectricityQuotationSession;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.electricity.NewElectricityQuotationWizard;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.launchpad.QuotationsView;

/**
 * The sales jobs from the program's start: the quotations launch pad's list, search, supply
 * filter and columns, a quotation's session and the new quotation wizard, against the in-memory
 * quotation service.
 */
class SalesJobsTest extends ProgramTest {

    @Test
    void browseAndSearchQuotations() {
        QuotationsView quotations = openLaunchPad();
        interact(() -> lookup(CrmSearchTextField.class::isInstance).queryAs(CrmSearchTextField.class).setText("garage"));
        await(() -> quotations.getFilteredQuotations().size() == 1);
        QuotationLite garage = quotations.getFilteredQuotations().getFirst();
        assertEquals("Moor Lane Garage", garage.name());
        // the list's "Assigned to" and "Customer" columns answer from the stored quotation
        assertEquals("Owen Pryce", garage.assignee());
        assertEquals("Moor Lane Garage Ltd", garage.customerName());
    }

    @Test
    void filterQuotationsBySupply() {
        QuotationsView quotations = openLaunchPad();
        click("SUPPLY");
        click("Gas");
        click("APPLY");
        await(() -> quotations.getFilteredQuotations().isEmpty());
        click("SUPPLY");
        click("CLEAR");
        await(() -> quotations.getFilteredQuotations().size() == quotations.getQuotations().size());
    }

    @Test
    void columnViewByState() {
        QuotationsView quotations = openLaunchPad();
        click("Columns");
        await(() -> "COLUMNS".equals(String.valueOf(quotations.getView())));
        // the first column lists the drafts
        MultiColumnListView<QuotationLite> columns = lookup(MultiColumnListView.class::isInstance).query();
        await(() -> columns.getColumns().getFirst().getItems().stream().anyMatch(q -> q.name().equals("Moor Lane Garage")));
    }

    @Test
    void openAQuotationThenEditItsNameAndStateAndSave() {
        SalesManagementModule module = openQuotation("Riverside Café");
        assertEquals("Q-1003", ((ElectricityQuotationSession) module.getSelectedSession()).getQuotation().getId());

        press(lookup(".entity-overview-header .button").match(this::showing).queryAs(Node.class));
        await(() -> lookup(TextArea.class::isInstance).tryQuery().isPresent());
        interact(() -> lookup(TextArea.class::isInstance).queryAs(TextArea.class).setText("Riverside Café renewal"));
        click("OK");
        ElectricityQuotationStatusButton status = lookup(ElectricityQuotationStatusButton.class::isInstance).query();
        interact(() -> status.setStatus(State.ACTIVE));
        save();
        await(() -> stored("Q-1003").name().equals("Riverside Café renewal") && stored("Q-1003").status() == State.ACTIVE);
    }

    @Test
    void createAnElectricityQuotationForANewCustomer() {
        openLaunchPad();
        NewElectricityQuotationWizard wizard = openWizard("Bridge Street supply");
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
        });
        finish();
        await(() -> quotation("Bridge Street supply") != null);
        assertEquals(State.DRAFT, quotation("Bridge Street supply").status());
        assertEquals("Bridge Street Deli", quotation("Bridge Street supply").customerName());
        assertEquals("Alice Marsh", quotation("Bridge Street supply").assignee());
    }

    @Test
    void createAnElectricityQuotationWithANewAgent() {
        openLaunchPad();
        NewElectricityQuotationWizard wizard = openWizard("Mill Yard supply");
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
            wizard.setCustomerAddress(new SummarizedAddress());
        });
        finish();
        await(() -> quotation("Mill Yard supply") != null);
        assertEquals("Nia Cole", quotation("Mill Yard supply").assignee());
        assertEquals("Ada Mill", quotation("Mill Yard supply").customerName());
    }

    @Test
    void aQuotationWithoutANameIsRefused() {
        openLaunchPad();
        int before = all().size();
        openWizard(null);
        click("NEXT");
        // the wizard stays on its first step, and nothing is created
        assertTrue(lookup("Quotation Name").match(Node::isVisible).tryQuery().isPresent());
        assertTrue(lookup("NEXT").match(Node::isVisible).queryAs(Node.class).isDisabled());
        assertEquals(before, all().size());
    }

    private QuotationsView openLaunchPad() {
        openModule(SalesManagementModule.class);
        QuotationsView quotations = lookup(QuotationsView.class::isInstance).query();
        await(() -> quotations.getQuotations().size() >= 3);
        return quotations;
    }

    private SalesManagementModule openQuotation(String name) {
        QuotationsView quotations = openLaunchPad();
        SalesManagementModule module = context.getInstance(SalesManagementModule.class);
        QuotationLite quotation = quotations.getQuotations().stream().filter(q -> name.equals(q.name())).findFirst().orElseThrow();
        // what a double click on the quotation's row does
        interact(() -> quotations.getOnOpenQuotation().accept(quotation));
        await(() -> module.getSelectedSession() instanceof ElectricityQuotationSession
                && lookup(ElectricityQuotationStatusButton.class::isInstance).tryQuery().isPresent());
        return module;
    }

    private NewElectricityQuotationWizard openWizard(String name) {
        click("New Electricity Quotation");
        await(() -> lookup(NewElectricityQuotationWizard.class::isInstance).tryQuery().isPresent());
        NewElectricityQuotationWizard wizard = lookup(NewElectricityQuotationWizard.class::isInstance).query();
        interact(() -> {
            wizard.setName(name);
            try {
                wizard.setMeter(context.getInstance(MeterDataHubServices.class).getElectricityMeterByMPRN("1012345678901").execute().body());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            wizard.setEac(12000.0);
            wizard.setNewRatePlan(true);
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
        for (int step = 0; step < 5; step++) {
            click("NEXT");
        }
        click("SUBMIT");
    }

    private QuotationLite quotation(String name) {
        return all().stream().filter(q -> name.equals(q.name())).findFirst().orElse(null);
    }

    private QuotationLite stored(String id) {
        return all().stream().filter(q -> id.equals(q.id())).findFirst().orElseThrow();
    }

    private List<QuotationLite> all() {
        try {
            return context.getInstance(QuotationService.class).getAllQuotations().execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // what the session strip's SAVE button does when clicked
    private void save() {
        SalesManagementModule module = context.getInstance(SalesManagementModule.class);
        await(() -> module.getSelectedSession().isDirty());
        interact(() -> module.getSelectedSession().save());
    }
}
