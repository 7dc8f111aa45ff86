/*
 * Runs the broker management module's jobs against the BrokerServices bound in the test context.
 * It lists and searches instances, restores ticked date filters after signing out and in, and
 * archives and reactivates an instance from its row menu. It also covers the new-instance form,
 * the name and products of an opened instance, a file upload and the overview. Results are read
 * back from the service through body(...), so each UI action is judged by what the service holds.
 * Nodes are found by type and predicate. Steps wait on a condition because lists and pages fill in
 * after the action that starts them.
 */
package uk.co.pelmedor.desktop.ui.module.broker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;

import com.dlsc.gemsfx.FilterView;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.broker.management.model.BrokerInstance;
import uk.co.pelmedor.crm.broker.management.model.BrokerInstanceStatus;
import uk.co.pelmedor.crm.broker.management.service.client.BrokerServices;
import uk.co.pelmedor.crm.product.management.model.PCDSearchResultItem;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.ProgramTest;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithFilterView;
import uk.co.pelmedor.desktop.ui.module.broker.instances.NewBrokerInstanceFormView;
import uk.co.pelmedor.desktop.ui.module.broker.instances.ProductContractConnectionView;

/**
 * The broker jobs from the program's start: the instance list, its form and row menu, an
 * instance's session page, the files and the overview, against the in-memory broker service.
 */
class BrokerJobsTest extends ProgramTest {

    @Test
    void browseAndFilterInstances() {
        openModule(BrokerManagementModule.class);
        await(() -> row("BI-1") != null);
        // A text matching no instance must empty the list. The lower-case "bi-1" brings BI-1 back,
        // so the search does not depend on case.
        search("no such broker");
        await(() -> row("BI-1") == null);
        search("bi-1");
        await(() -> row("BI-1") != null);
        search(""); // the filter view keeps its text for the next start
    }

    @Test
    void dateFiltersTickedInTwoDateGroupsAreRestoredAfterSignOutAndIn() {
        openModule(BrokerManagementModule.class);
        // The two filters come from different groups, so the restore is checked across groups and
        // not only within one.
        tick("Date Added", "Today");
        tick("End Date", "This year");
        signOutAndIn();
        openModule(BrokerManagementModule.class);
        // ticked() sorts its labels, so the expected list is alphabetical, not in tick order.
        await(() -> ticked().size() == 2);
        assertEquals(List.of("Date Added: Today", "End Date: This year"), ticked());
    }

    @SuppressWarnings("unchecked")
    private void tick(String group, String filter) {
        // Waits until more than one group exists so the named group can be found. orElseThrow
        // fails the test if the group or the filter name is absent.
        await(() -> filterView().getFilterGroups().size() > 1);
        FilterView<BrokerInstance> view = (FilterView<BrokerInstance>) filterView();
        interact(() -> view.getFilters().add(view.getFilterGroups().stream().filter(g -> group.equals(g.getName()))
                .flatMap(g -> g.getFilters().stream()).filter(f -> filter.equals(f.getName())).findFirst().orElseThrow()));
    }

    private List<String> ticked() {
        // Labels are "group: filter" and sorted, so comparisons do not depend on the order of
        // ticking.
        return filterView().getFilters().stream().map(f -> f.getGroup().getName() + ": " + f.getName()).sorted().toList();
    }

    private FilterView<?> filterView() {
        // Only a pane for which showing(...) holds is taken, so another pane that is not on screen
        // is skipped.
        return lookup((SectionPaneWithFilterView<?> pane) -> showing(pane)).<SectionPaneWithFilterView<?>>query().getFilterView();
    }

    @Test
    void anInstanceArchivedAndActivatedBesideASecondOneKeepsItsPlace() {
        // Creates another instance from BI-1's stored data, so the list holds more than one row
        // when the last is toggled.
        body(context.getInstance(BrokerServices.class).createBrokerInstance(stored("BI-1")));
        openModule(BrokerManagementModule.class);
        AdvancedItemPagingListView<BrokerInstance> list = lookup(AdvancedItemPagingListView.class::isInstance).query();
        // The list counts as loaded once it holds as many items as the service reports.
        await(() -> list.getItems().size() == ids().size());
        // The order is captured here and must be unchanged after the archive and the activate of
        // the last row.
        List<String> listed = list.getItems().stream().map(BrokerInstance::getId).toList();
        rowMenu(listed.getLast(), "Archive");
        await(() -> stored(listed.getLast()).getInstanceStatus() == BrokerInstanceStatus.ARCHIVED);
        rowMenu(listed.getLast(), "Activate");
        await(() -> stored(listed.getLast()).getInstanceStatus() == BrokerInstanceStatus.ACTIVE);
        assertEquals(listed, list.getItems().stream().map(BrokerInstance::getId).toList());
        // No exception may have been collected in uncaught during the round trip.
        assertEquals(List.of(), uncaught);
    }

    @Test
    void addABrokerInstanceThroughItsForm() {
        openModule(BrokerManagementModule.class);
        List<String> before = ids();
        click("New Broker Instance");
        await(() -> lookup(NewBrokerInstanceFormView.class::isInstance).tryQuery().isPresent());
        NewBrokerInstanceFormView form = lookup(NewBrokerInstanceFormView.class::isInstance).query();
        interact(() -> {
            form.setBroker(form.getSupportedBrokers().getFirst());
            form.setEndDate(LocalDate.now().plusYears(1));
        });
        click("SUBMIT");
        // The submit is judged by the service: exactly one id more than before.
        await(() -> ids().size() == before.size() + 1);
        // the new instance is listed as the service stored it, with its id and active
        String added = ids().stream().filter(id -> !before.contains(id)).findFirst().orElseThrow();
        await(() -> row(added) != null);
        assertEquals(BrokerInstanceStatus.ACTIVE, ((BrokerInstance) row(added).getItem()).getInstanceStatus());
    }

    @Test
    void openAnInstanceAndEditItsName() {
        BrokerManagementModule module = openInstance();
        // The button in the showing overview header opens a text area. Its text, once confirmed
        // with OK and saved, is stored as the contract reference.
        press(lookup(".entity-overview-header .button").match(this::showing).queryAs(Node.class));
        await(() -> lookup(TextArea.class::isInstance).tryQuery().isPresent());
        interact(() -> lookup(TextArea.class::isInstance).queryAs(TextArea.class).setText("Partner uploads"));
        click("OK");
        save(module);
        assertEquals("Partner uploads", stored("BI-1").getContractReference());
    }

    @Test
    void addAProductToAnInstance() {
        BrokerManagementModule module = openInstance();
        int before = stored("BI-1").getProductContracts().size();
        click("Add Product");
        await(() -> lookup("Select PCDs").tryQuery().isPresent());
        // The PCD picker is the non-empty ListView whose first item is a PCDSearchResultItem.
        ListView<?> choices = lookup(n -> n instanceof ListView<?> l && !l.getItems().isEmpty() && l.getItems().getFirst() instanceof PCDSearchResultItem).query();
        interact(() -> choices.getSelectionModel().selectFirst());
        click("OK");
        save(module);
        assertEquals(before + 1, stored("BI-1").getProductContracts().size());
    }

    @Test
    void uploadAFileAndSeeItInTheBrokerFiles() throws IOException {
        BrokerManagementModule module = openInstance();
        // Writes a small CSV into a fresh temp directory, so the upload gets a real file named
        // readings.csv.
        File file = Files.writeString(Files.createTempDirectory("upload").resolve("readings.csv"), "mpan,read\n1,2\n").toFile();
        ProductContractConnectionView connection = lookup(ProductContractConnectionView.class::isInstance).query();
        // what the view's "Upload File" button hands on once the file is chosen
        interact(() -> connection.getOnFileUpload().accept(file));
        await(() -> lookup("File Upload").tryQuery().isPresent());
        // The start page is refreshed directly so the file list reloads and can show readings.csv.
        interact(() -> ((BrokerManagementModuleView) module.getView()).refreshStartPage());
        await(() -> lookup("readings.csv").tryQuery().isPresent());
    }

    @Test
    void brokerOverview() {
        openModule(BrokerManagementModule.class);
        ComboBox<?> chooser = lookup(".combo-box").queryAs(ComboBox.class);
        interact(() -> chooser.getSelectionModel().selectFirst());
        await(() -> lookup("Commission").tryQuery().isPresent());
        // one block per supported broker, and the date range under both tabs
        GridPane brokers = lookup(n -> n instanceof GridPane && n.getParent() instanceof LoadingPane).query();
        // Waits for the grid inside the LoadingPane to fill. The two labels containing " - " are
        // the date ranges.
        await(() -> brokers.getChildren().size() == 4);
        assertEquals(2, lookup(n -> n instanceof Label l && l.getText() != null && l.getText().contains(" - ")).queryAll().size());
        // Two parents up from the Commission label is the node that carries the selected
        // pseudo-class. It must be unselected until clicked.
        Node commission = lookup("Commission").queryAs(Node.class).getParent().getParent();
        assertFalse(commission.getPseudoClassStates().contains(PseudoClass.getPseudoClass("selected")));
        click("Commission");
        assertTrue(commission.getPseudoClassStates().contains(PseudoClass.getPseudoClass("selected")));
    }

    private void search(String text) {
        SectionPaneWithFilterView<?> pane = lookup(SectionPaneWithFilterView.class::isInstance).query();
        interact(() -> pane.getFilterView().getSearchTextField().setText(text));
    }

    /**
     * Double-clicks BI-1's row and returns only when the instance page's Add Product button is
     * visible, so callers can act on that page.
     */
    private BrokerManagementModule openInstance() {
        BrokerManagementModule module = openModule(BrokerManagementModule.class);
        await(() -> row("BI-1") != null);
        doubleClickOn(row("BI-1"));
        await(() -> lookup("Add Product").tryQuery().map(Node::isVisible).orElse(false));
        return module;
    }

    private AdvancedItemView<?, ?> row(String id) {
        // Only visible rows count, so a hidden node still holding the instance is not returned.
        // Null, rather than an exception, lets callers use it inside await conditions.
        return lookup(n -> n instanceof AdvancedItemView<?, ?> v && v.isVisible() && v.getItem() instanceof BrokerInstance i && id.equals(i.getId()))
                .tryQuery().map(n -> (AdvancedItemView<?, ?>) n).orElse(null);
    }

    private void rowMenu(String id, String action) {
        // Waits until the row exists and offers a menu item whose text equals the action exactly.
        // The item is then fired directly.
        await(() -> row(id) != null && row(id).getMenuItems().stream().anyMatch(m -> action.equals(m.getText())));
        MenuItem item = row(id).getMenuItems().stream().filter(m -> action.equals(m.getText())).findFirst().orElseThrow();
        interact(item::fire);
    }

    private List<String> ids() {
        return body(context.getInstance(BrokerServices.class).getAllBrokerInstances()).stream().map(BrokerInstance::getId).toList();
    }

    private BrokerInstance stored(String id) {
        return body(context.getInstance(BrokerServices.class).getBrokerInstance(id));
    }

    @Test
    void anOpenedInstancesHeaderShowsItsName() {
        openInstance();
        EntityOverviewHeader header = node(EntityOverviewHeader.class, this::showing);
        // The header's name is filled in after the page opens, so it is awaited before comparing
        // with the stored contract reference.
        await(() -> header.getEntityName() != null);
        assertEquals(stored("BI-1").getContractReference(), header.getEntityName());
    }
}
