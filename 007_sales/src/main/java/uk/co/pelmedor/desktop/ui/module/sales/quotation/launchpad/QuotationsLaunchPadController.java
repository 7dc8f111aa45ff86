/*
 * Backs the quotations launch pad screen, with the controller wiring its FXML nodes to a single
 * `quotations` list. `loadData` fetches every quotation through the shell and replaces that list
 * when the call succeeds. The list is bound into the embedded quotations view, and a listener on
 * it rebuilds the status chart and the supply summary row. `initialize` sets up the columns and
 * chart before attaching that listener. It calls `updateCounters` once so the summary row exists
 * before any data arrives. The chart's maximum size follows its section pane minus the padding of
 * both containers.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.launchpad;

import com.dlsc.gemsfx.gridtable.GridTableColumn;
import com.dlsc.gemsfx.gridtable.GridTableView;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.sales.management.client.QuotationService;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationLite;
import uk.co.pelmedor.crm.sales.management.model.quotation.State;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.util.SimpleStringConverter;
import uk.co.pelmedor.desktop.crmshell.util.StatusUtil;
import uk.co.pelmedor.desktop.crmshell.view.charts.CircularChart;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.desktop.ui.module.sales.SalesManagementModule;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.model.QuotationType;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.model.QuotationTypeSummaryInfo;
import uk.co.pelmedor.desktop.ui.module.sales.util.GenerateTestDataUtil;

@Singleton
public class QuotationsLaunchPadController implements Initializable {

    @FXML
    private StackPane circularChartWrapper;

    @FXML
    private SectionPane circularChartSectionPane;

    @FXML
    private GridTableView<QuotationLite> lastOpenedView;

    @FXML
    private QuotationsView quotationsView;

    @FXML
    private GridTableView<QuotationTypeSummaryInfo> supplyView;

    @FXML
    private CircularChart statusCircularChart;

    @Inject
    private CrmShell shell;

    @Inject
    private QuotationService quotationService;

    @Inject
    private SalesManagementModule module;

    /**
     * Single source of quotation data for the screen. `loadData` replaces its contents,
     * `quotationsView` mirrors it through a binding, and the invalidation listener in `initialize`
     * derives the chart and supply counts from it.
     */
    private final ListProperty<QuotationLite> quotations = new SimpleListProperty<>(this, "quotations", FXCollections.observableArrayList());

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // The chart must be initialised before the listener below first fills its items. That way
        // the sum binding on `value1` is already watching the item list.
        initCircularChart();
        initSupplyView();
        initLastOpenedView();

        quotationsView.setShell(shell);

        // Width available to the chart is the pane width minus the pane's and wrapper's inset
        // widths. For example, 400 minus 20 minus 10 gives 370. Inset properties are listed as
        // dependencies so padding changes from CSS also recompute it.
        statusCircularChart.maxWidthProperty().bind(Bindings.createDoubleBinding(() -> {
            double wrapperInsetsWidth = UIUtil.getInsetsWidth(circularChartWrapper.getInsets());
            double paneInsetsWidth = UIUtil.getInsetsWidth(circularChartSectionPane.getInsets());
            return circularChartSectionPane.getWidth() - paneInsetsWidth - wrapperInsetsWidth;
        }, circularChartSectionPane.widthProperty(), circularChartSectionPane.insetsProperty(), circularChartWrapper.insetsProperty()));

        // Same calculation as the width, applied to heights.
        statusCircularChart.maxHeightProperty().bind(Bindings.createDoubleBinding(() -> {
            double wrapperInsetsHeight = UIUtil.getInsetsHeight(circularChartWrapper.getInsets());
            double paneInsetsHeight = UIUtil.getInsetsHeight(circularChartSectionPane.getInsets());
            return circularChartSectionPane.getHeight() - paneInsetsHeight - wrapperInsetsHeight;
        }, circularChartSectionPane.heightProperty(), circularChartSectionPane.insetsProperty(), circularChartWrapper.insetsProperty()));

        // One-way binding: the quotations view shows whatever this controller's list holds, and
        // changes flow only from here.
        quotationsView.quotationsProperty().bind(quotations);
        quotationsView.setOnOpenQuotation(quotationLite -> module.showQuotation(quotationLite));

        // An invalidation listener fires once per `setAll`, so the chart is rebuilt from scratch
        // rather than patched per change.
        quotations.addListener((Observable observable) -> {
            statusCircularChart.getItems().clear();

            // One counter per `State` constant, indexed by ordinal. Two EXPIRED quotations
            // increment the slot at `EXPIRED.ordinal()` twice.
            int[] counters = new int[State.values().length];

            for (QuotationLite quotationLite : quotations) {
                counters[quotationLite.status().ordinal()]++;
            }

            for (int i = 0; i < counters.length; i++) {
                int counter = counters[i];
                // States with a zero count are skipped, so the chart gets no zero-valued items.
                if (counter > 0) {
                    State state = State.values()[i];
                    statusCircularChart.getItems().add(new CircularChart.Item(
                            EnumUtil.formatEnumNameAsTitleCase(state),
                            counter,
                            StatusUtil.getColorBasedOnStatusCategory(state)
                    ));
                }
            }
            // The title shows the total count. It matches `value1`, because each quotation adds
            // exactly one to one counter.
            statusCircularChart.setTitle1(Integer.toString(quotations.size()));
            updateCounters();
        });
        // Initial call so the supply view shows a row with a count of 0 before `loadData` returns.
        updateCounters();

        updateLastOpened();
        loadData();
    }

    /**
     * Fills the last-opened view with seven generated items; this is independent of the
     * `quotations` list.
     */
    private void updateLastOpened() {
        lastOpenedView.getItems().setAll(GenerateTestDataUtil.generateQuotationInfoTestData(7));
    }

    /**
     * Produces one summary row typed ELECTRICITY whose value is the size of the whole list,
     * whatever each quotation's own type.
     */
    private void updateCounters() {
        supplyView.getItems().setAll(
                new QuotationTypeSummaryInfo(
                        QuotationType.ELECTRICITY,
                        quotations.size()
                )
        );
    }

    private void initLastOpenedView() {
        GridTableColumn<QuotationLite, QuotationLite> lastOpenedColumn = new GridTableColumn<>("Last Opened");
        // The cell value is the row object itself, so `SimpleQuotationCell` receives the whole
        // `QuotationLite`.
        lastOpenedColumn.setCellValueFactory(row -> row);
        lastOpenedColumn.setCellFactory(table -> new SimpleQuotationCell());
        lastOpenedView.getColumns().add(lastOpenedColumn);
    }

    private void initSupplyView() {
        GridTableColumn<QuotationTypeSummaryInfo, QuotationTypeSummaryInfo> supplyColumn = new GridTableColumn<>("By Supply");
        supplyColumn.setCellValueFactory(row -> row);
        supplyColumn.setCellFactory(table -> new SupplyInfoCell());
        supplyView.getColumns().add(supplyColumn);
    }

    /**
     * Numbers are rendered with no decimals; `String.format("%.0f", 12.6)` gives "13". `value1` is
     * the sum of all item values, recomputed whenever the item list changes, and 0 when it is
     * empty.
     */
    private void initCircularChart() {
        statusCircularChart.setConverter(new SimpleStringConverter(value -> String.format("%.0f", value)));

        ObservableList<CircularChart.Item> items = statusCircularChart.getItems();
        statusCircularChart.value1Property().bind(
              Bindings.createDoubleBinding(() -> items.isEmpty() ? 0 : items.stream().mapToDouble(CircularChart.Item::getValue).sum(),
                       statusCircularChart.getItems()
                ).asString("%.0f"));
    }

    /**
     * Runs the remote call through `shell.execute` under the label "Loading quotations ...". On
     * success the result replaces the list via `setAll`, triggering one chart and summary rebuild.
     */
    public void loadData() {
        shell.execute(ServiceInvocation.create("Loading quotations ...", () -> quotationService.getAllQuotations().execute())
                .onSuccess(quotations::setAll));
    }

    /**
     * FXML action handler; creating a quotation here always opens the electricity wizard.
     */
    @FXML
    private void onCreateQuotation() {
        module.showNewElectricityQuotationWizard();
    }

}
