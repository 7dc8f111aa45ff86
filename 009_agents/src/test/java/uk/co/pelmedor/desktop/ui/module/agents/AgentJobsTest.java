/*
 * Drives the agents module through the running program's UI, then checks the outcome by reading
 * the agent references back from the IndustryAgentServices instance in the test context. Three
 * helpers carry most of the tests. openAgent opens the module and double-clicks a named row until
 * the drawer's "Edit General" button is visible. submit waits for a form of a given type, fills it
 * on the FX thread, presses SUBMIT and waits for the form to leave its scene. stored fetches all
 * agent references afresh and picks one by name. Because checks go through the service rather than
 * the screen, each await keeps polling until the saved state matches.
 */
package uk.co.pelmedor.desktop.ui.module.agents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.contract.management.model.AgentCapabilityLevel;
import uk.co.pelmedor.crm.contract.management.model.AgentDeAppointmentInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentCapabilityType;
import uk.co.pelmedor.crm.contract.management.model.AgentChargeType;
import uk.co.pelmedor.crm.contract.management.model.IndustryAgentContractReference;
import uk.co.pelmedor.crm.contract.management.model.RelationshipStatus;
import uk.co.pelmedor.crm.market.model.MarketRole;
import uk.co.pelmedor.crm.user.management.service.client.IndustryAgentServices;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.ProgramTest;
import uk.co.pelmedor.desktop.crmshell.view.charts.MultiAxisChart;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithFilterView;
import uk.co.pelmedor.desktop.ui.module.agents.dialogs.AgentCapabilitiesView;
import uk.co.pelmedor.desktop.ui.module.agents.dialogs.AgentChargeFormView;
import uk.co.pelmedor.desktop.ui.module.agents.dialogs.AgentContactFormView;
import uk.co.pelmedor.desktop.ui.module.agents.dialogs.AgentFormView;
import uk.co.pelmedor.desktop.ui.module.agents.dialogs.AgentRelationshipFormView;

/**
 * The agents jobs from the program's start: the launch pad's list and filter, the agent drawer's
 * details (with its capabilities), contacts and stats tabs, each against the in-memory agent service.
 */
class AgentJobsTest extends ProgramTest {

    /**
     * Display names of agents the service already holds; rows are found on screen and records are
     * found in stored by these exact names.
     */
    private static final String NORTHERN = "Northern Meter Services";
    private static final String PENNINE = "Pennine Data Collection";

    @Test
    void browseAndFilterAgents() {
        openModule(AgentsModule.class);
        ListView<IndustryAgentContractReference> list = lookup(n -> n instanceof ListView).query();
        // Waits for at least two rows rather than an exact count, so the filter below has
        // something to narrow whatever else the list holds.
        await(() -> list.getItems().size() >= 2);
        SectionPaneWithFilterView<?> pane = lookup(SectionPaneWithFilterView.class::isInstance).query();
        // The lowercase text still leaves one row whose name starts with a capital, so the filter
        // does not match on case.
        interact(() -> pane.getFilterView().getSearchTextField().setText("pennine"));
        await(() -> list.getItems().size() == 1);
        assertEquals(PENNINE, list.getItems().getFirst().getAgentName());
        interact(() -> pane.getFilterView().getSearchTextField().setText("")); // the filter view keeps its text for the next start
    }

    @Test
    void addAnAgent() {
        openModule(AgentsModule.class);
        // Waits until the list has loaded before pressing the add button.
        await(() -> lookup(PENNINE).tryQuery().isPresent());
        click("Add Agent");
        submit(AgentFormView.class, form -> {
            form.setName("Western Metering");
            // Any market role will do here; the first constant is used.
            form.setMarketRole(MarketRole.values()[0]);
            form.setServiceReference("SR-40");
            form.setServiceLevelReference("SLA-1");
            form.setMarketParticipantId("WMTR");
            form.setContractReference("MOP-2026-09");
        });
        // stored returns null until the new agent has been saved, so the await polls until it
        // appears.
        await(() -> stored("Western Metering") != null);
        assertEquals("WMTR", stored("Western Metering").getMarketParticipantId());
    }

    @Test
    void openAnAgentAndEditItsGeneralDetails() {
        openAgent(PENNINE);
        // The details tab of the opened drawer must show a text already held for this agent.
        assertTrue(lookup("SR-22").tryQuery().isPresent());
        click("Edit General");
        submit(AgentFormView.class, form -> form.setServiceLevelReference("SLA-PLATINUM"));
        await(() -> "SLA-PLATINUM".equals(stored(PENNINE).getServiceLevelReference()));
    }

    @Test
    void addEditAndDeleteACharge() {
        openAgent(PENNINE);
        click("Add Charge");
        submit(AgentChargeFormView.class, form -> {
            form.setName("Site visit");
            form.setType(AgentChargeType.SERVICE_FEE_PER_DAY);
            form.setTotalWithoutVAT(35.0);
        });
        // Expects the agent to start this test with no charges; the delete at the end leaves it
        // with none again.
        await(() -> stored(PENNINE).getAgentCharges().size() == 1);

        chargeMenu("Edit");
        submit(AgentChargeFormView.class, form -> form.setTotalWithoutVAT(40.0));
        await(() -> stored(PENNINE).getAgentCharges().getFirst().getTotalWithoutVat() == 40.0);

        chargeMenu("Delete");
        await(() -> stored(PENNINE).getAgentCharges().isEmpty());
    }

    @Test
    void aChargeWithoutANameIsRefused() {
        openAgent(PENNINE);
        // The count is taken first because the refused submit must leave it unchanged, whatever it
        // was.
        int before = stored(PENNINE).getAgentCharges().size();
        click("Add Charge");
        // The form is handled by hand instead of through submit, which would wait forever for a
        // form that is meant to stay open.
        await(() -> lookup(AgentChargeFormView.class::isInstance).tryQuery().isPresent());
        AgentChargeFormView form = lookup(AgentChargeFormView.class::isInstance).query();
        interact(() -> {
            form.setType(AgentChargeType.SERVICE_FEE_PER_DAY);
            form.setTotalWithoutVAT(35.0);
        });
        // The name is left unset, which is the only thing this submit is missing.
        click("SUBMIT");
        // the form stays open, and the agent keeps its charges
        assertTrue(form.getScene() != null);
        assertEquals(before, stored(PENNINE).getAgentCharges().size());
    }

    @Test
    void editTheRelationship() {
        openAgent(NORTHERN);
        click("Edit Relationship");
        submit(AgentRelationshipFormView.class, form -> form.setRelationshipStatus(RelationshipStatus.PREFERRED));
        await(() -> stored(NORTHERN).getRelationshipStatus() == RelationshipStatus.PREFERRED);
    }

    @Test
    void addAKeyContactAndEditTheGeneralContact() {
        openAgent(PENNINE);
        // Switches the drawer to its contacts tab before using that tab's buttons.
        click("Contacts");
        click("Add Key Contact");
        submit(AgentContactFormView.class, form -> form.setName("Ruth Keel"));
        await(() -> stored(PENNINE).getKeyContacts().stream().anyMatch(c -> "Ruth Keel".equals(c.getContactName())));

        click("Edit General Contact");
        submit(AgentContactFormView.class, form -> form.setEmail("desk@penninedata.example.com"));
        await(() -> "desk@penninedata.example.com".equals(stored(PENNINE).getGeneralContact().getEmailAddress()));
    }

    @Test
    void statsAndLoadMoreAppendTheNextPage() {
        openAgent(NORTHERN);
        click("Stats");
        // Hidden tabs may hold tables too, so the first visible one is taken as the
        // appointed-meters table.
        TableView<?> appointed = lookup(n -> n instanceof TableView && n.isVisible()).query();
        // the first page of the agent's 22 appointed meters, then the next page appended to it
        await(() -> appointed.getItems().size() == 20);
        click("Load More Appointed Meters");
        // Twenty rows from the first page plus the remaining two make twenty-two.
        await(() -> appointed.getItems().size() == 22);
        // A distinct count equal to the size shows that the second page was appended without
        // repeating rows from the first.
        assertEquals(22, appointed.getItems().stream().distinct().count());
    }

    @Test
    void theDeappointedLineShowsTheMonthsOfTheDeappointments() {
        AgentDeAppointmentInstruction instruction = new AgentDeAppointmentInstruction();
        instruction.setEffectiveToDate(ZonedDateTime.parse("2026-11-20T00:00:00Z"));
        // The deappointment is stored through the service before the agent is opened, so the stats
        // chart loads with it; body unwraps the call's result.
        body(context.getInstance(IndustryAgentServices.class).deappointAgentContractAppointment("AA-7001", instruction));
        openAgent(NORTHERN);
        click("Stats");
        MultiAxisChart<?, ?> chart = lookup(n -> n instanceof MultiAxisChart && n.isVisible()).query();
        // Every series having data is the sign that the chart has finished loading.
        await(() -> chart.getData().stream().allMatch(series -> !series.getData().isEmpty()));
        MultiAxisChart.Series<?, ?> deappointed = chart.getData().stream().filter(series -> "Deappointed".equals(series.getName())).findFirst().orElseThrow();
        // Expects exactly one point: the year and month of the instruction's effective-to date,
        // with a count of one.
        assertEquals(List.of("2026-11=1"), deappointed.getData().stream().map(point -> point.getXValue() + "=" + point.getYValue()).toList());
    }

    @Test
    void editTheCapabilities() {
        openAgent(NORTHERN);
        click("Add Capabilities");
        await(() -> lookup(AgentCapabilitiesView.class::isInstance).tryQuery().isPresent());
        AgentCapabilitiesView capabilities = lookup(AgentCapabilitiesView.class::isInstance).query();
        // Ticks only the type; the check below expects the saved capability to get the BASIC
        // level.
        press(capabilities.getCheckBox(AgentCapabilityType.NON_HALF_HOURLY_METER_OPERATION));
        click("OK");
        await(() -> stored(NORTHERN).getAgentCapabilities().stream()
                .anyMatch(c -> c.getCapabilityType() == AgentCapabilityType.NON_HALF_HOURLY_METER_OPERATION && c.getCapabilityLevel() == AgentCapabilityLevel.BASIC));
        // The drawer then shows the capability under its readable name.
        await(() -> lookup("Non Half Hourly Meter Operation").tryQuery().isPresent());
    }

    /**
     * Opens the module, waits for the named row, double-clicks it, and returns once the details
     * tab's "Edit General" button is visible.
     */
    private void openAgent(String name) {
        openModule(AgentsModule.class);
        await(() -> lookup(name).tryQuery().isPresent());
        doubleClickOn(name);
        await(() -> lookup("Edit General").tryQuery().map(Node::isVisible).orElse(false));
    }


    /**
     * Fills the form inside interact so that changes happen on the FX thread; a null scene
     * afterwards means that the form was accepted and closed.
     */
    private <F extends FormView> void submit(Class<F> type, Consumer<F> fill) {
        await(() -> lookup(type::isInstance).tryQuery().isPresent());
        F form = lookup(type::isInstance).query();
        interact(() -> fill.accept(form));
        click("SUBMIT");
        await(() -> form.getScene() == null);
    }

    /**
     * Fires the named menu item of the first charge row directly, without opening the menu, and
     * throws if no item has that text.
     */
    private void chargeMenu(String action) {
        await(() -> lookup(".agent-charge-item-view").tryQuery().isPresent());
        AdvancedItemView<?, ?> row = lookup(".agent-charge-item-view").query();
        MenuItem item = row.getMenuItems().stream().filter(m -> action.equals(m.getText())).findFirst().orElseThrow();
        interact(item::fire);
    }

    /**
     * Reads all references from the service on every call, so it reflects what was last saved; it
     * returns null if none has the name, and the first match if several do.
     */
    private IndustryAgentContractReference stored(String name) {
        return body(context.getInstance(IndustryAgentServices.class).getAllAgentReferences()).stream()
                .filter(agent -> name.equals(agent.getAgentName())).findFirst().orElse(null);
    }
}
