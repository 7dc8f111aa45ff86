/*
 * Each test opens RevenueManagementModule through ProgramTest and waits for the grid to show the
 * seed's two contract values. The tests then drive search, the detail pane, the query pane's
 * criteria and saved queries, the grid/list switch, the debt views and grid paging. The helpers
 * cooperate: shown reads the grid's ids, filters opens the query pane, and apply presses Apply,
 * waits for the expected ids, then reopens the pane and presses Clear. Every criteria step
 * therefore starts from cleared criteria. The click overloads fire events in the scene instead of
 * moving a real mouse.
 */
package uk.co.pelmedor.desktop.ui.module.revenue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import uk.co.pelmedor.crm.revenue.management.model.EstimatedContractValue;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.ProgramTest;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;
import uk.co.pelmedor.desktop.ui.module.revenue.revenue.EstimatedContractValueGridView;
import uk.co.pelmedor.desktop.ui.module.revenue.revenue.EstimatedContractValueListView;
import uk.co.pelmedor.desktop.ui.module.revenue.revenue.dialog.EstimatedContractValueDetailPaneController;
import uk.co.pelmedor.desktop.ui.module.revenue.revenue.query.ContractValueQueryPaneButton;
import uk.co.pelmedor.desktop.ui.module.revenue.revenue.query.StatusQueryCriteriaPicker;
import uk.co.pelmedor.desktop.ui.module.revenue.revenue.query.TypeQueryCriteriaPicker;
import uk.co.pelmedor.desktop.ui.module.revenue.revenue.query.ValueQueryCriteriaPicker;

/**
 * The revenue jobs on the seed's estimated contract values: ESC-1001 (electricity, £1,248.50, no
 * issue so on track, supply from October) and GSC-1001 (gas, £412, one issue so in progress,
 * supply from 20 December).
 */
class RevenueJobsTest extends ProgramTest {

    @BeforeEach
    void openTheContractValues() {
        openModule(RevenueManagementModule.class);
        // Two shown ids means the seed's contract values have reached the grid, so every test
        // starts from the full, unfiltered list.
        await(() -> shown().size() == 2);
    }

    /** A click as the user's mouse gives it at x, y of the node; the window is larger than the test display. */
    private void click(Node node, double x, double y) {
        // A button is fired directly. Any other node receives a synthetic press followed by a
        // click at the scene position of the local point, so a handler on either event sees it.
        // Only the scene coordinates carry the position; the screen coordinates are left at zero.
        interact(() -> {
            if (node instanceof ButtonBase button) {
                button.fire();
            } else {
                Point2D at = node.localToScene(x, y);
                for (var type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_CLICKED)) {
                    Event.fireEvent(node, new MouseEvent(type, at.getX(), at.getY(), 0, 0, MouseButton.PRIMARY, 1,
                            false, false, false, false, true, false, false, true, false, false, null));
                }
            }
        });
    }

    private void click(Node node) {
        // The point 1,1 falls just inside the node's top-left corner.
        click(node, 1, 1);
    }

    /**
     * Unlike ProgramTest's version, this matches any Labeled that is itself visible, without
     * checking its parents, and clicks the first match through the event-firing click above.
     */
    @Override
    protected void click(String text) {
        await(() -> lookup(text).queryAll().stream().anyMatch(node -> node instanceof Labeled && node.isVisible()));
        click(lookup(text).queryAll().stream().filter(node -> node instanceof Labeled && node.isVisible()).findFirst().orElseThrow());
    }

    /** The ids of the contract values the grid shows. */
    private List<String> shown() {
        // The ids are sorted so the comparison does not depend on tile order. They keep the
        // leading "#" shown in the labels.
        return from(shell).lookup(".estimated-contract-value-grid-view .id").queryAllAs(Label.class).stream().map(Label::getText).sorted().toList();
    }

    /** Opens the query pane as the Filters button of the page does. */
    private void filters() {
        // Calls show on the pane button directly rather than clicking it.
        interact(() -> from(shell).lookup((Node n) -> n instanceof ContractValueQueryPaneButton).queryAs(ContractValueQueryPaneButton.class).show());
    }

    /**
     * After the expected ids appear, the pane is reopened and cleared, so the next criteria are
     * set on a cleared pane.
     */
    private void apply(List<String> expected) {
        click("Apply");
        await(() -> shown().equals(expected));
        filters();
        click("Clear");
    }

    @Test
    void theContractValuesAreListedAndSearched() {
        assertEquals(List.of("#ESC-1001", "#GSC-1001"), shown());
        // The lowercase text "gsc" leaves only GSC-1001, so the search ignores case.
        interact(() -> from(shell).lookup((Node n) -> n instanceof CrmSearchTextField).queryAs(CrmSearchTextField.class).setText("gsc"));
        await(() -> shown().equals(List.of("#GSC-1001")));
    }

    @Test
    void theStatusDetailOfAContractValue() {
        // Finds the tile that holds the #GSC-1001 label and opens it. The detail controller then
        // holds the gas value, whose id has no "#".
        Node gasTile = from(shell).lookup(".tile").queryAll().stream().filter(tile -> from(tile).lookup((Label label) -> "#GSC-1001".equals(label.getText())).tryQuery().isPresent()).findFirst().orElseThrow();
        click(from(gasTile).lookup(".expand-icon").query());
        await(() -> from(shell).lookup("Status Detail").tryQuery().isPresent());
        assertEquals("GSC-1001", context.getInstance(EstimatedContractValueDetailPaneController.class).valueProperty().get().getServiceContractId());
    }

    @Test
    void aQueryListsTheValuesOfItsTypeStatusValueRangeAndSupplyStart() {
        filters();
        click("Gas");
        apply(List.of("#GSC-1001"));

        // the checks from left to right: Blocked, Error, In Progress, On Track
        List<Node> checks = lookup(".status-query-criteria-picker .check").queryAll().stream().sorted(Comparator.comparingDouble(Node::getLayoutX)).toList();
        // Ticking On Track alone leaves ESC-1001, which has no issue; ticking In Progress alone
        // then leaves GSC-1001.
        click(checks.get(3));
        apply(List.of("#ESC-1001"));
        click(checks.get(2));
        apply(List.of("#GSC-1001"));

        ValueQueryCriteriaPicker value = lookup(".value-query-criteria-picker").queryAs(ValueQueryCriteriaPicker.class);
        // The fifth child of the picker is taken as its range track. Clicks at 65% and 99% of its
        // width, 5 pixels down, set the range's ends, and the result keeps £1,248.50 and drops
        // £412.
        Region track = (Region) value.getChildrenUnmodifiable().get(4);
        click(track, track.getWidth() * 0.65, 5);
        click(track, track.getWidth() * 0.99, 5);
        apply(List.of("#ESC-1001"));

        // The first and the last date picker serve as the start and the end of the supply-start
        // range.
        List<DatePicker> dates = List.copyOf(lookup(".supply-start-date-query-criteria-picker .date-picker").queryAllAs(DatePicker.class));
        interact(() -> {
            // The first range covers only the month in which the gas supply starts, so only
            // GSC-1001 passes.
            dates.getFirst().setValue(LocalDate.of(2026, 12, 1));
            dates.getLast().setValue(LocalDate.of(2026, 12, 31));
        });
        apply(List.of("#GSC-1001"));
        // from the day ESC-1001's supply starts to the day before GSC-1001's, as the seed's instants fall in the system's time zone
        LocalDate electricity = LocalDate.ofInstant(Instant.parse("2026-10-01T00:00:00Z"), ZoneId.systemDefault());
        LocalDate gas = LocalDate.ofInstant(Instant.parse("2026-12-20T00:00:00Z"), ZoneId.systemDefault());
        interact(() -> {
            dates.getFirst().setValue(electricity);
            // Ending the range one day before the gas supply starts drops GSC-1001 and keeps
            // ESC-1001.
            dates.getLast().setValue(gas.minusDays(1));
        });
        apply(List.of("#ESC-1001"));
    }

    @Test
    void aSavedQueryIsOfferedByItsNameAndApplied() {
        filters();
        click("Electricity");
        click("Save");
        // The name field of the save dialog is found as the only TextField whose text is not bound
        // and which is not the search field.
        interact(() -> from(shell).lookup((Node n) -> n instanceof TextField field && !field.textProperty().isBound() && !(n instanceof CrmSearchTextField)).queryAs(TextField.class).setText("Electricity only"));
        click(from(shell).lookup("OK").queryAs(ButtonBase.class));
        ContractValueQueryPaneButton queries = from(shell).lookup((Node n) -> n instanceof ContractValueQueryPaneButton).query();
        // Waits until the saved-queries button offers exactly one query, the one just saved.
        await(() -> queries.getController().getSavedQueriesButton().getItems().size() == 1);
        assertEquals("Electricity only", queries.getController().getSavedQueriesButton().getItems().getFirst().getName());

        filters();
        click("Clear");
        click("Saved Filters");
        click(lookup(".saved-query-list-cell").query());
        // APPLY loads the chosen saved query into the pane; the Apply pressed by the helper then
        // runs it, and only the electricity value remains.
        click("APPLY");
        apply(List.of("#ESC-1001"));
    }

    @Test
    void theGridOrTheListIsShown() {
        // The grid's parent StackPane holds whichever view is current as its first child, so the
        // assertions read the view from there.
        StackPane container = (StackPane) from(shell).lookup((Node n) -> n instanceof EstimatedContractValueGridView).query().getParent();
        List<Node> icons = List.copyOf(from(shell).lookup(".view-switch-icon").queryAll());
        // The last switch icon brings in the list view and the first brings back the grid.
        click(icons.getLast());
        assertInstanceOf(EstimatedContractValueListView.class, container.getChildren().getFirst());
        click(icons.getFirst());
        assertInstanceOf(EstimatedContractValueGridView.class, container.getChildren().getFirst());
    }

    /** Picks the debt view from the switch's selector. */
    private void switchTo(String view) {
        // Opens the selector from the switch's label, picks the view by its text, and waits until
        // the selector has closed, so the next step sees the new view.
        click(from(shell).lookup(".debt-view-switch .label").query());
        await(() -> lookup(".debt-view-selector").tryQuery().isPresent());
        click(from(lookup(".debt-view-selector").queryAll()).lookup(view).query());
        await(() -> lookup(".debt-view-selector").tryQuery().isEmpty());
    }

    /** The subtitle of the showing accounts list: how many accounts it lists. */
    private String accountsShown() {
        // Waits until such a subtitle exists and returns its text, for example "Showing 8
        // accounts".
        return node(Label.class, label -> label.getText() != null && label.getText().endsWith(" accounts")).getText();
    }

    /** The rows of the showing accounts list that hold an account and show. */
    private int rowsShown() {
        // Only cells that hold an account and have a height are counted, so empty or collapsed
        // cells of the list do not add to the count.
        return from(node(AdvancedItemPagingListView.class, this::showing)).lookup((ListCell<?> cell) -> cell.getItem() != null && cell.getHeight() > 0).queryAll().size();
    }

    @Test
    void theAccountsInDebtAreShownByAmountAndByAgeOfDebt() {
        click(from(shell).lookup("Debt Management").queryAs(ButtonBase.class));
        switchTo("Accounts in debt");
        click("Amount of debt");
        click("Age of debt");
        // Sorting by amount and then by age of debt must throw nothing on the FX thread and must
        // keep all 8 accounts on screen.
        assertEquals(List.of(), uncaught);
        assertEquals(8, rowsShown());
    }

    @Test
    void theDebtViewsAreReachedThroughTheSwitchAndCreateReportAsksForItsParameters() {
        click(from(shell).lookup("Debt Management").queryAs(ButtonBase.class));
        switchTo("Accounts in debt");
        await(() -> from(shell).lookup("Age of debt").tryQuery().isPresent());
        // the company overview, shown first, and the accounts view each list each account once; the accounts view shows its rows
        assertEquals("Showing 8 accounts", accountsShown());
        assertEquals(8, rowsShown());
        switchTo("Company debt overview");
        // The company overview reports the same 8 accounts as the accounts view.
        assertEquals("Showing 8 accounts", accountsShown());

        switchTo("Reports");
        click(from(shell).lookup("Create report").queryAs(ButtonBase.class));
        // Create report opens a dialog whose title is Report Parameters.
        await(() -> from(shell).lookup("Report Parameters").tryQuery().isPresent());
    }

    @Test
    void aSavedQueryAppliedOverOtherTicksShowsItsOwnTypeAndStatuses() {
        filters();
        StatusQueryCriteriaPicker status = lookup(".status-query-criteria-picker").queryAs(StatusQueryCriteriaPicker.class);
        TypeQueryCriteriaPicker type = lookup((Node n) -> n instanceof TypeQueryCriteriaPicker).queryAs(TypeQueryCriteriaPicker.class);
        // the checks from left to right: Blocked, Error, In Progress, On Track
        List<Node> checks = lookup(".status-query-criteria-picker .check").queryAll().stream().sorted(Comparator.comparingDouble(Node::getLayoutX)).toList();
        click("Electricity");
        // The saved query keeps Electricity with Blocked and Error, the two leftmost checks.
        click(checks.get(0));
        click(checks.get(1));
        click("Save");
        interact(() -> from(shell).lookup((Node n) -> n instanceof TextField field && !field.textProperty().isBound() && !(n instanceof CrmSearchTextField)).queryAs(TextField.class).setText("Low electricity"));
        click(from(shell).lookup("OK").queryAs(ButtonBase.class));

        filters();
        click("Clear");
        // In Progress and On Track are ticked after clearing, so applying the saved query must
        // replace these ticks rather than add to them.
        click(checks.get(2));
        click(checks.get(3));
        click("Saved Filters");
        click(lookup(".saved-query-list-cell").query());
        click("APPLY");
        // The two leftmost checks come back as the status range 0.0 to 0.33, and Electricity is
        // ticked again.
        assertEquals(List.of(0.0, 0.33), List.of(status.getValue().getMinStatusValue(), status.getValue().getMaxStatusValue()));
        assertTrue(from(type).lookup((CheckBox box) -> "Electricity".equals(box.getText())).queryAs(CheckBox.class).isSelected());
    }

    @Test
    void everyContractValueIsShownPageByPage() {
        EstimatedContractValueGridView grid = from(shell).lookup((Node n) -> n instanceof EstimatedContractValueGridView).query();
        // one small tile more than the grid's 14 by 6 cells hold
        List<EstimatedContractValue> values = IntStream.range(0, 85).mapToObj(i -> {
            EstimatedContractValue value = new EstimatedContractValue();
            value.setServiceContractId("ESC-" + (2000 + i));
            value.setCustomerName("Customer " + i);
            value.setAmount(100 + i);
            return value;
        }).toList();
        // setAll replaces the seed's two values with the 85 made here, whose amounts run from 100
        // to 184.
        interact(() -> grid.getItems().setAll(values));
        // The first page shows 84 ids. seen is a set, so ids that show again after SEE MORE are
        // not counted twice, and the count reaches 85 only when the last value appears.
        Set<String> seen = new HashSet<>(shown());
        assertEquals(84, seen.size());
        click("SEE MORE");
        seen.addAll(shown());
        assertEquals(85, seen.size());
    }
}
