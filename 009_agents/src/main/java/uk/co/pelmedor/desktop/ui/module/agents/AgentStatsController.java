/*
 * JavaFX controller that shows statistics for the agent held in agentProperty: a two-series
 * monthly trend chart, summary count labels, and two paged tables of recently appointed and
 * de-appointed meters. initialize wires up the chart, the tables and the buttons, then listens to
 * the agent property. Each agent change clears both tables, resets both page counters and calls
 * loadData. loadData fetches the statistics and page 0 of each table through shell.execute. The
 * load-more handlers increment their page counter and append the next page to the observable list
 * that mirrors into its table.
 */
package uk.co.pelmedor.desktop.ui.module.agents;

import com.dlsc.gemsfx.daterange.DateRangePicker;
import com.dlsc.retrofitfx.ServiceInvocation;

import java.net.URL;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.contract.management.model.RecentMeter;
import uk.co.pelmedor.crm.contract.management.model.YearMonthCount;
import uk.co.pelmedor.desktop.crmshell.util.TableCellsUtil;
import uk.co.pelmedor.desktop.crmshell.view.charts.MultiAxisChart;
import uk.co.pelmedor.desktop.crmshell.view.charts.MultiAxisLineChart;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.controls.ShellTableView;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class AgentStatsController extends AgentControllerBase {

    @FXML
    public NumberAxis yAxis;

    @FXML
    private Button loadMoreAppointmentsButton;

    @FXML
    private Button loadMoreDeappointmentsButton;

    @FXML
    private MultiAxisLineChart<String, Integer> lineChart;

    @FXML
    private ShellTableView<RecentMeter> appointedMetersTableView;

    @FXML
    private ShellTableView<RecentMeter> deappointedMetersTableView;

    @FXML
    private DateRangePicker dateRangePicker;

    @FXML
    private Label valueNumberOfDeappointmentsLabel;

    @FXML
    private Label valueNumberOfAppointmentsLabel;

    @FXML
    private Label valueNumberOfJobsLabel;

    @FXML
    private Label valuePortfolioChargeLabel;

    @FXML
    private Label valueGasMeterLabel;

    @FXML
    private Label valueElectricityMeterLabel;

    /**
     * These are the backing lists for the two tables; bindContent copies their changes into the
     * table items, so new pages are appended here rather than to the tables.
     */
    private final ObservableList<RecentMeter> appointments = FXCollections.observableArrayList();
    private final ObservableList<RecentMeter> deappointments = FXCollections.observableArrayList();

    private final MultiAxisChart.Series<String, Integer> dataSeries1 = new MultiAxisChart.Series<>();
    private final MultiAxisChart.Series<String, Integer> dataSeries2 = new MultiAxisChart.Series<>();

    /**
     * Zero-based page index of the last page requested for each table, reset to 0 when the agent
     * changes.
     */
    private int appointedMeterPage;
    private int deappointedMeterPage;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

        dataSeries1.setName("Appointed");
        lineChart.getData().add(dataSeries1);

        dataSeries2.setName("Deappointed");
        lineChart.getData().add(dataSeries2);

        // While no agent is set the buttons stay disabled, because the load methods call
        // getAgent().getId().
        loadMoreAppointmentsButton.disableProperty().bind(agentProperty().isNull());
        loadMoreDeappointmentsButton.disableProperty().bind(agentProperty().isNull());

        valueElectricityMeterLabel.setGraphic(new FontIcon(CrmIcon.ELECTRICITY));
        valueGasMeterLabel.setGraphic(new FontIcon(CrmIcon.GAS));
        valueNumberOfAppointmentsLabel.setGraphic(new FontIcon(CrmIcon.ARROW_UP));
        valueNumberOfDeappointmentsLabel.setGraphic(new FontIcon(CrmIcon.ARROW_DOWN));

        configureTableView(appointedMetersTableView);
        configureTableView(deappointedMetersTableView);

        appointedMetersTableView.setPlaceholder(new DesertView("No appointed meters found."));
        deappointedMetersTableView.setPlaceholder(new DesertView("No de-appointed meters found."));

        Bindings.bindContent(appointedMetersTableView.getItems(), appointments);
        Bindings.bindContent(deappointedMetersTableView.getItems(), deappointments);

        // The y range is fixed from 0 to 300 with a tick every 50; with auto-ranging off, the axis
        // does not grow for monthly counts above 300.
        yAxis.setAutoRanging(false);
        yAxis.setForceZeroInRange(true);
        yAxis.setUpperBound(300d);
        yAxis.setTickUnit(50d);

        // a new agent starts paging from scratch
        agentProperty().addListener(observable -> {
            appointments.clear();
            appointedMeterPage = 0;
            deappointments.clear();
            deappointedMeterPage = 0;
            // The counters must already be 0 here, because loadData requests the current page of
            // each table.
            loadData();
        });
    }

    private void loadData() {

        // Both series are cleared before the request, so the previous agent's trend is gone at
        // once; with a null agent nothing is fetched and the chart stays empty.
        dataSeries1.getData().clear();
        dataSeries2.getData().clear();

        var agent = getAgent();

        if (agent != null) {

            // The id is read once, so the background statistics call uses the agent that was
            // current when loading started.
            var agentId = agent.getId();

            shell.execute(ServiceInvocation.create(
                            "Loading agent statistics ...",
                            () -> industryAgentServices.getAgentStatistics(agentId).execute()
                    )
                    .onSuccess(stats -> {
                        // Each trend list supplies one series, so both lines share the year-month
                        // categories the server returns.
                        fillDataSeries(dataSeries1, stats.getTrendAppointments());
                        fillDataSeries(dataSeries2, stats.getTrendDeAppointments());

                        // The monthly average gets a £ prefix and keeps its default string form,
                        // with no rounding or formatting.
                        valuePortfolioChargeLabel.setText("£" + stats.getMonthlyAverage());
                        valueNumberOfAppointmentsLabel.setText(Integer.toString(stats.getNumberOfAppointedMeters()));
                        valueNumberOfDeappointmentsLabel.setText(Integer.toString(stats.getNumberOfDeAppointedMeters()));
                        valueNumberOfJobsLabel.setText(Integer.toString(stats.getNumberOfJobs()));
                        valueElectricityMeterLabel.setText(Integer.toString(stats.getNumberOfControlledElectricityMeters()));
                        valueGasMeterLabel.setText(Integer.toString(stats.getNumberOfControlledGasMeters()));
                    }));

            // The two table loads are separate requests and do not wait for the statistics call to
            // finish.
            loadRecentlyAppointedMeters();
            loadRecentlyDeappointedMeters();
        }
    }

    /**
     * Each YearMonthCount becomes one point, with yearMonth.toString() as the category and count
     * as the value, in list order; an empty trend adds nothing.
     */
    private void fillDataSeries(MultiAxisChart.Series<String, Integer> series, List<YearMonthCount> trend) {
        trend.forEach(yearMonthCount -> {
            var yearMonth = yearMonthCount.getYearMonth();
            var value = yearMonthCount.getCount();

            series.getData().add(new MultiAxisChart.Data(yearMonth.toString(), value));
        });
    }

    /**
     * Gives a table three columns (date, meter type and MPRN) that read RecentMeter properties by
     * name.
     */
    private void configureTableView(ShellTableView<RecentMeter> tableView) {

        tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_LAST_COLUMN);

        TableColumn<RecentMeter, OffsetDateTime> dateColumn = new TableColumn<>("DATE");
        dateColumn.setPrefWidth(280);
        // PropertyValueFactory finds the dateAndTime property or getter on RecentMeter by
        // reflection, so renaming it there breaks this column.
        dateColumn.setCellValueFactory(new PropertyValueFactory<>("dateAndTime"));
        dateColumn.setCellFactory(TableCellsUtil.getOffsetDateTimeCell());

        TableColumn<RecentMeter, Boolean> typeColumn = new TableColumn<>("METER TYPE");
        typeColumn.setPrefWidth(280);
        typeColumn.setCellValueFactory(new PropertyValueFactory<>("electricityMeter"));
        typeColumn.setCellFactory(column -> new TableCell<>() {

            @Override
            protected void updateItem(Boolean isElectricity, boolean empty) {
                super.updateItem(isElectricity, empty);
                // Cells are reused, so the text is cleared first; empty rows and null values then
                // stay blank instead of showing an old row's type.
                setText("");
                if (!empty && isElectricity != null) {
                    setText(isElectricity ? "Electricity" : "Gas");
                }
            }
        });

        TableColumn<RecentMeter, String> mprnColumn = new TableColumn<>("MPRN");
        mprnColumn.setCellValueFactory(new PropertyValueFactory<>("mprn"));

        // setAll replaces any existing columns, so calling this again does not add the columns
        // twice.
        tableView.getColumns().setAll(List.of(dateColumn, typeColumn, mprnColumn));
    }

    @FXML
    private void onLoadMoreAppointedMeters() {
        // Incrementing first makes the request ask for the next page: after the initial page 0,
        // the first click loads page 1.
        appointedMeterPage++;
        loadRecentlyAppointedMeters();
    }

    private void loadRecentlyAppointedMeters() {
        shell.execute(ServiceInvocation.create(
                        "Loading agent appointments ...",
                        () -> industryAgentServices.getRecentMeterAppointmentsForAgent(getAgent().getId(), appointedMeterPage).execute()
                )
                .onSuccess(appointments::addAll));
    }

    @FXML
    private void onLoadMoreDeappointedMeters() {
        // Same paging as the appointed table, but with its own counter.
        deappointedMeterPage++;
        loadRecentlyDeappointedMeters();
    }

    private void loadRecentlyDeappointedMeters() {
        shell.execute(ServiceInvocation.create(
                        "Loading agent de-appointments ...",
                        () -> industryAgentServices.getRecentMeterDeAppointmentsForAgent(getAgent().getId(), deappointedMeterPage).execute()
                )
                .onSuccess(deappointments::addAll));
    }
}
