/*
 * Shows company debt over time as a chart, a date-sorted list of entries and a summary for today,
 * together with an embedded accounts list. initialize hooks the chart to the unsorted debt list
 * and gives the list view a sorted wrapper and a cell factory, then calls loadData. The chart
 * follows insertion order while the list follows date order, and both come from the same debtList.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.debt;

import com.dlsc.gemsfx.daterange.DateRangePicker;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.ResourceBundle;

import javafx.beans.Observable;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.chart.AreaChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.controls.PrettyListView;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

@Singleton
public class CompanyDebtController implements Initializable {

    @FXML
    public AccountsListController accountsListController;

    @FXML
    private DebtEntryView todayDebtEntryView;

    @FXML
    private AreaChart debtChart;

    @FXML
    private Label updateDateLabel;

    @FXML
    private PrettyListView<CompanyDebt> debtListView;

    @FXML
    private DateRangePicker dateRangePicker;

    @Inject
    private CrmShell shell;

    private final ObservableList<CompanyDebt> debtList = FXCollections.observableArrayList();

    /**
     * Sorted view over debtList that tracks its additions and removals; the chart reads debtList
     * directly instead.
     */
    private final SortedList<CompanyDebt> sortedDebtList = new SortedList<>(debtList);

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Each change to debtList rebuilds the whole chart, so loadData's seven adds rebuild it
        // seven times, ending with all seven points.
        debtList.addListener((Observable it) -> updateChart());

        // Keeps the embedded list on its fixed title instead of an age or amount title.
        accountsListController.setDynamicTitle(false);

        // Ascending by date, so the list shows the earliest entry first.
        sortedDebtList.setComparator(Comparator.comparing(CompanyDebt::getDate));
        debtListView.setItems(sortedDebtList);
        debtListView.setVerticalScrollBarPadding(new Insets(5, 5, 5, 0));
        debtListView.setCellFactory(view -> new ListCell<>() {

            private final DebtEntryView entryView = new DebtEntryView();

            {
                setGraphic(entryView);
                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                // Empty cells hide the entry view, because updateItem does not clear it and it
                // would otherwise show the last item loaded.
                entryView.visibleProperty().bind(itemProperty().isNotNull());
            }

            @Override
            protected void updateItem(CompanyDebt item, boolean empty) {
                super.updateItem(item, empty);
                // Only a real item reloads the entry view.
                if (!empty && item != null) {
                    entryView.load(item);
                }
            }
        });

        loadData();
    }

    /**
     * Builds a single new series per call and replaces the chart's data with it; points are
     * labelled with the short date and keep debtList's order.
     */
    private void updateChart() {
        XYChart.Series<String, Number> series = new XYChart.Series<>();
        series.setName("Debt");

        debtList.forEach(debt -> series.getData().add(new XYChart.Data<>(DateTimeFormatters.Date.SHORT_FORMATTER.format(debt.getDate()), debt.getValue())));
        debtChart.getData().setAll(series);
    }

    public void loadData() {
        // The summary for today carries a delta of -2300, so it shows as a downward change.
        todayDebtEntryView.load(createCompanyDebt(1800, -2300, ZonedDateTime.now()));
        updateDateLabel.setText(DateTimeFormatters.Date.SHORT_FORMATTER.format(ZonedDateTime.now()));

        debtList.add(createCompanyDebt(2000, 100, ZonedDateTime.now()));
        debtList.add(createCompanyDebt(3200, 1200, ZonedDateTime.now().plusDays(1)));
        debtList.add(createCompanyDebt(4100, 1800, ZonedDateTime.now().plusDays(2)));
        debtList.add(createCompanyDebt(1800, -2300, ZonedDateTime.now().plusDays(3)));
        debtList.add(createCompanyDebt(1500, -300, ZonedDateTime.now().plusDays(4)));
        debtList.add(createCompanyDebt(1400, -100, ZonedDateTime.now().plusDays(5)));
        debtList.add(createCompanyDebt(250, -1150, ZonedDateTime.now().plusDays(6)));
    }

    /**
     * Fills a new CompanyDebt from its value, change and date.
     */
    private CompanyDebt createCompanyDebt(double value, double delta, ZonedDateTime date) {
        CompanyDebt debt = new CompanyDebt();
        debt.setValue(value);
        debt.setDelta(delta);
        debt.setDate(date);
        return debt;
    }
}
