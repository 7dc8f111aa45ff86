/*
 * Shows smart meter consumption for the contract's MPAN as a chart, along with the latest
 * estimated annual consumption (EAC), and lets the user request reprocessing for a date range.
 * initialize wires the view: the selected granularity picks the line chart (HOURLY, one point per
 * settlement period) or the bar chart (DAILY, MONTHLY, YEARLY), and it sets the axis texts, the
 * date mode and the previous/next buttons. Changes to the contract, date, date range or
 * granularity all go through loadConsumption, which clears both series, bumps a generation counter
 * and starts one service call whose reply is dropped once a newer load has begun. A contract
 * change also sets the earliest and latest dates from the supply start and end, and calls loadEAC,
 * whose result list drives the EAC labels through a list listener. Previous/next step one day or
 * shift a date range by its own length, and refuse to cross the supply start or end date.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import com.dlsc.gemsfx.CalendarView;
import com.dlsc.gemsfx.DialogPane;
import com.dlsc.gemsfx.daterange.DateRange;
import com.dlsc.gemsfx.daterange.DateRangePicker;
import com.dlsc.gemsfx.daterange.DateRangePreset;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.Month;
import java.time.Year;
import java.time.YearMonth;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.consumption.BaseConsumption;
import uk.co.pelmedor.crm.meter.data.common.consumption.ConsumptionSummary;
import uk.co.pelmedor.crm.meter.data.common.consumption.DayConsumptionSummaryLite;
import uk.co.pelmedor.crm.meter.data.common.consumption.HHConsumptionLite;
import uk.co.pelmedor.crm.meter.data.hub.service.client.ConsumptionDataService;
import uk.co.pelmedor.crm.revenue.management.service.client.RevenueService;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.BaseEacData;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.crm.user.management.service.model.EstimatedAnnualConsumption;
import uk.co.pelmedor.desktop.crmshell.CrmDateRangeView;
import uk.co.pelmedor.desktop.crmshell.CrmToggleButton;
import uk.co.pelmedor.desktop.crmshell.Granularity;
import uk.co.pelmedor.desktop.crmshell.GranularitySettingsView;
import uk.co.pelmedor.desktop.crmshell.view.charts.DecoratedChartView;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.controls.PagingListView;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;
import uk.co.pelmedor.desktop.ui.module.customer.view.AbstractContractControllerBase;

/**
 * As a jakarta.inject singleton, one instance per injector holds the listeners, series and load
 * counter, and the contract property swaps which contract they serve.
 */
@Singleton
public class SmartMeterDataController extends AbstractContractControllerBase {

    /**
     * Formats the year and month of the daily range start for the loading message only, so a range
     * spanning two months still shows the first month.
     */
    private static final DateTimeFormatter MMM_YYYY_FORMATTER = DateTimeFormatter.ofPattern("MMM/yyyy");
    /**
     * Category label for each bar in the daily chart, e.g. 5 March becomes "05. Mar" in an English
     * locale.
     */
    private static final DateTimeFormatter DD_MMM_FORMATTER = DateTimeFormatter.ofPattern("dd. MMM");
    /**
     * Category label for each bar in the yearly chart, one bar per year.
     */
    private static final DateTimeFormatter YYYY_FORMATTER = DateTimeFormatter.ofPattern("yyyy");

    // Elements
    @FXML
    private Label eacInfoLabel;
    @FXML
    private LoadingPane eacLoadingPane;
    @FXML
    private Label currentEacValue;
    @FXML
    private CrmToggleButton kwhButton;
    @FXML
    private CrmToggleButton costsButton;
    @FXML
    private PagingListView<?> reportsHistoryListView;
    @FXML
    private DateRangePicker reportDateRangePicker;
    @FXML
    private TextField reportTitleTextField;
    @FXML
    private DecoratedChartView decoratedChartView;

    // injections
    @Inject
    private ConsumptionDataService consumptionDataService;
    @Inject
    private CustomerManagementModule module;
    @Inject
    private UserServices userServices;
    @Inject
    private RevenueService revenueService;

    /**
     * Used for HOURLY data, so its x categories are settlement period numbers.
     */
    private LineChart<String, Number> lineChart;
    /**
     * Used for DAILY, MONTHLY and YEARLY data and shown for every granularity except HOURLY.
     */
    private BarChart<String, Number> barChart;

    /**
     * Each series is added to its chart once in initialize and then cleared and refilled on every
     * load, so the chart keeps the same series object for its whole life.
     */
    private final XYChart.Series<String, Number> lineChartConsummptionDataSeries = new XYChart.Series<>();
    private final XYChart.Series<String, Number> barChartConsummptionDataSeries = new XYChart.Series<>();

    /**
     * Filled by loadEAC or by the edit dialog callback; any change rebuilds the EAC labels through
     * the listener added at the end of initialize.
     */
    private final ObservableList<EstimatedAnnualConsumption> estimatedAnnualConsumptions = FXCollections.observableArrayList();

    /**
     * Incremented by each loadConsumption call; each loader captures the value when it starts its
     * request and ignores a reply whose captured value no longer matches, so an older slow reply
     * can't overwrite a newer chart.
     */
    private int consumptionLoadGeneration;

    /**
     * Registration order matters here: the date guard listener is added before the listener that
     * reloads on date changes, and updatePresets runs once at the end so the initial granularity
     * already has a date range.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Putting both buttons in one group makes kWh and costs mutually exclusive; kWh starts
        // selected.
        final ToggleGroup toggleGroup = new ToggleGroup();
        kwhButton.setToggleGroup(toggleGroup);
        costsButton.setToggleGroup(toggleGroup);

        kwhButton.setSelected(true);

        // Reports history
        reportsHistoryListView.setPlaceholder(new DesertView("No reports found"));

        // decorated chart view
        final NumberAxis lineChartYAxis = new NumberAxis();
        // Y axes start without auto ranging; adjustYAxis later sets explicit bounds or turns auto
        // ranging back on when the reply has no min or max.
        lineChartYAxis.setAutoRanging(false);
        final CategoryAxis lineChartXAxis = new CategoryAxis();
        lineChart = new LineChart<>(lineChartXAxis, lineChartYAxis);
        lineChart.getData().add(lineChartConsummptionDataSeries);
        lineChart.setHorizontalZeroLineVisible(false);
        lineChart.setVerticalZeroLineVisible(false);

        final NumberAxis barChartYAxis = new NumberAxis();
        barChartYAxis.setAutoRanging(false);
        final CategoryAxis barChartXAxis = new CategoryAxis();
        barChart = new BarChart<>(barChartXAxis, barChartYAxis);
        barChart.getData().add(barChartConsummptionDataSeries);
        barChart.setHorizontalZeroLineVisible(false);
        barChart.setVerticalZeroLineVisible(false);

        // WEEKLY isn't offered here, although the switches below still handle it.
        decoratedChartView.getSupportedGranularities().setAll(Granularity.HOURLY, Granularity.DAILY, Granularity.MONTHLY, Granularity.YEARLY);
        decoratedChartView.setSelectedGranularity(Granularity.HOURLY);
        decoratedChartView.setAnimated(false);
        // Starts on yesterday, which the top text binding shows as "Data period: yesterday".
        decoratedChartView.setDate(LocalDate.now().minusDays(1));
        decoratedChartView.setShowBigLegend(false);
        decoratedChartView.setLeftText("Consumption in kWh");
        decoratedChartView.setStatistics(new DecoratedChartView.Statistics("Average", "Max", "Min", "Total", "kWh"));

        // the chart to show depends on the choice of granularity
        decoratedChartView.chartProperty().bind(Bindings.createObjectBinding(
                () -> {
                    // Recomputed only when the granularity changes, so switching between DAILY,
                    // MONTHLY and YEARLY keeps the same bar chart instance.
                    if (decoratedChartView.getSelectedGranularity().equals(Granularity.HOURLY)) {
                        return lineChart;
                    }
                    return barChart;
                },
                decoratedChartView.selectedGranularityProperty()
        ));

        // bottom text
        decoratedChartView.bottomTextProperty().bind(Bindings.createStringBinding(
                () -> switch (decoratedChartView.getSelectedGranularity()) {
                    // A switch expression over an enum must cover every constant, so adding a
                    // Granularity constant breaks compilation here until a label is added.
                    case HOURLY -> "Time of day";
                    case DAILY -> "Day of month";
                    case MONTHLY -> "Month of year";
                    case YEARLY -> "Years";
                    case WEEKLY -> "Day of week";
                },
                decoratedChartView.selectedGranularityProperty()
        ));

        // previous is disabled for yearly granularity
        decoratedChartView.disablePreviousProperty().bind(
                Bindings.createBooleanBinding(
                        () -> decoratedChartView.getSelectedGranularity().equals(Granularity.YEARLY),
                        decoratedChartView.selectedGranularityProperty(), decoratedChartView.dateProperty()
                )
        );

        // Decides, per granularity, whether "next" would move past today: always disabled for
        // YEARLY, by year for MONTHLY, by range end for DAILY and by the single date otherwise.
        decoratedChartView.disableNextProperty().bind(
                Bindings.createBooleanBinding(
                        () -> {
                            final Granularity selectedGranularity = decoratedChartView.getSelectedGranularity();

                            if (selectedGranularity.equals(Granularity.YEARLY)) {
                                return true;
                            }

                            if (selectedGranularity.equals(Granularity.MONTHLY)) {
                                final DateRange dateRange = decoratedChartView.getDateRange();
                                // For MONTHLY the range is the whole current year, so its end year
                                // equals this year and next is disabled; a range ending in an
                                // earlier year can still step forward.
                                return dateRange.getEndDate().getYear() >= Year.now().getValue();
                            }
                            if (selectedGranularity.equals(Granularity.DAILY)) {
                                final DateRange dateRange = decoratedChartView.getDateRange();
                                // Example: if today is 10 March and the range ends 9 March, 9 + 1
                                // = 10 is not after today, so next stays enabled; a range ending
                                // 10 March disables it.
                                return dateRange.getEndDate().plusDays(1).isAfter(LocalDate.now());
                            }

                            // HOURLY: yesterday's date leaves next enabled; today's date disables
                            // it.
                            final LocalDate date = decoratedChartView.getDate();
                            return !date.isBefore(LocalDate.now());
                        },
                        decoratedChartView.selectedGranularityProperty(),
                        decoratedChartView.dateProperty(),
                        decoratedChartView.dateRangeProperty()
                )
        );

        // Rejects any date after today by putting the old value back and warning; the condition
        // "not before tomorrow" is the same as "after today".
        decoratedChartView.dateProperty().addListener((ChangeListener<LocalDate>) (obs, oldValue, newValue) -> {
            if (!newValue.isBefore(LocalDate.now().plusDays(1))) {
                decoratedChartView.setDate(oldValue);
                shell.showWarning("Illegal Date", "The requested date can not be after today's date");
            }
        });

        // React to next button
        decoratedChartView.setOnNext(() -> {
            // HOURLY moves one day; every range-based granularity shifts the current range
            // instead.
            switch (decoratedChartView.getSelectedGranularity()) {
                case HOURLY -> nextDate();
                case YEARLY, MONTHLY, DAILY, WEEKLY -> nextDateRange();
                default -> {
                    // do nothing
                }
            }
        });

        // React to prev button
        decoratedChartView.setOnPrevious(() -> {
            switch (decoratedChartView.getSelectedGranularity()) {
                case HOURLY -> previousDate();
                case YEARLY, MONTHLY, DAILY, WEEKLY -> previousDateRange();
                default -> {
                    // do nothing
                }
            }
        });

        // HOURLY shows relative words for the last three days (0, 1, 2 days back) and a formatted
        // date beyond that; other granularities show the range start and end.
        decoratedChartView.topTextProperty().bind(Bindings.createStringBinding(
                () -> {
                    if (decoratedChartView.getSelectedGranularity().equals(Granularity.HOURLY)) {
                        // Positive when the selected date is in the past, e.g. yesterday gives 1.
                        final long days = ChronoUnit.DAYS.between(decoratedChartView.getDate(), LocalDate.now());
                        if (days == 0) {
                            return "Data period: today";
                        }
                        if (days == 1) {
                            return "Data period: yesterday";
                        }
                        if (days == 2) {
                            return "Data period: day before yesterday";
                        }
                        return "Data period: " + DateTimeFormatters.Date.SHORT_FORMATTER.format(decoratedChartView.getDate());
                    } else {
                        final DateRange dateRange = decoratedChartView.getDateRange();
                        final DateTimeFormatter formatter = DateTimeFormatters.Date.SHORT_FORMATTER;
                        return "Data period: " + formatter.format(dateRange.getStartDate())
                                + " - " + formatter.format(dateRange.getEndDate());
                    }
                },
                decoratedChartView.dateProperty(),
                decoratedChartView.dateRangeProperty(),
                decoratedChartView.selectedGranularityProperty()
        ));

        // Only a real change reloads, so setting the same date again does not start a request.
        decoratedChartView.dateProperty().addListener((ChangeListener<LocalDate>) (obs, oldDate, newDate) -> {
            if (!Objects.equals(oldDate, newDate)) {
                loadConsumption("date changed to " + decoratedChartView.getDate());
            }
        });

        // Any range change reloads, including the range set by updatePresets when the granularity
        // or contract changes.
        decoratedChartView.dateRangeProperty().addListener((InvalidationListener) it -> {
            loadConsumption("time ranged changed");
        });
        // Presets are updated before the load so the reload reads the new default range for the
        // new granularity; the range change from updatePresets may start its own load, and the
        // generation counter makes only the last one count.
        decoratedChartView.selectedGranularityProperty().addListener((InvalidationListener) it -> {
            updatePresets();
            loadConsumption("selected granularity changed");
        });

        // HOURLY lets the user pick one date and DAILY a date range; MONTHLY, YEARLY and WEEKLY
        // show no date picker because their ranges come from updatePresets or the date.
        decoratedChartView.dateModeProperty().bind(Bindings.createObjectBinding(
                () -> {
                    final GranularitySettingsView.DateMode mode;

                    switch (decoratedChartView.getSelectedGranularity()) {
                        case HOURLY -> mode = GranularitySettingsView.DateMode.DATE;
                        case DAILY -> mode = GranularitySettingsView.DateMode.DATE_RANGE;
                        default -> mode = GranularitySettingsView.DateMode.NONE;
                    }

                    return mode;
                },
                decoratedChartView.selectedGranularityProperty()
        ));

        // Sets the presets and default range for the initial HOURLY granularity.
        updatePresets();

        // The earliest and latest dates are cleared first so a contract without a supply start or
        // end date does not keep the previous contract's limits.
        contractProperty().addListener((ChangeListener<ServiceContract>) (obs, oldContract, newContract) -> {
            decoratedChartView.setEarliestDate(null);
            decoratedChartView.setLatestDate(null);
            // Read through getContract rather than newContract; the cast assumes every contract
            // shown here is an energy supply contract.
            final EnergySupplyContract<?> contract = (EnergySupplyContract<?>) getContract();
            if (contract != null) {
                // auto load the consumption data
                loadConsumption("contract changed");
                // Starts the consumption and EAC loads before the date limits are applied and
                // before any granularity reset below; later reloads bump the generation so only
                // the final request updates the chart.
                loadEAC();

                // Limits the date picker to the contract's supply period; the day is taken from
                // the zoned date in its own zone.
                final ZonedDateTime supplyStartDate = contract.getSupplyStartDate();
                if (supplyStartDate != null) {
                    decoratedChartView.setEarliestDate(supplyStartDate.toLocalDate());
                }

                final ZonedDateTime supplyEndDate = contract.getSupplyEndDate();
                if (supplyEndDate != null) {
                    decoratedChartView.setLatestDate(supplyEndDate.toLocalDate());
                }

                // Switching to a different contract (by id) resets to yesterday's hourly view;
                // reloading the same contract keeps the user's current selection.
                if (oldContract != null && newContract != null && !Objects.equals(oldContract.getId(), newContract.getId())) {
                    decoratedChartView.setSelectedGranularity(Granularity.HOURLY);
                    decoratedChartView.setDate(LocalDate.now().minusDays(1));
                    updatePresets();
                }
            }

        });

        estimatedAnnualConsumptions.addListener((Observable estimations) -> {
            // Labels are reset first, so an empty list or one where no entry has a created date
            // leaves "Unknown" and a blank info line.
            currentEacValue.setText("Unknown");
            eacInfoLabel.setText("");

            if (!estimatedAnnualConsumptions.isEmpty()) {
                // Picks the entry with the newest created date, not the last one in the list.
                final var eac = findLatestEntry(estimatedAnnualConsumptions);
                if (eac != null) {
                    // No fraction digits, so 3456.7 is shown as "3,457 kWh" under a UK locale;
                    // grouping and separators follow the default locale.
                    final NumberFormat numberInstance = NumberFormat.getNumberInstance();
                    numberInstance.setMaximumFractionDigits(0);
                    final double estimatedAnnualConsumption = eac.getEstimatedAnnualConsumption();

                    currentEacValue.setText(numberInstance.format(estimatedAnnualConsumption) + " kWh");

                    final ZonedDateTime effectiveFromSettlementDate = eac.getEffectiveFromSettlementDate();

                    eacInfoLabel.setText("Effective from settlement date: " + DateTimeFormatters.Date.MEDIUM_FORMATTER.format(effectiveFromSettlementDate));
                }
            }
        });
    }

    /**
     * Set selected date to previous one after checking we don't go beyond the contract's supply start date
     */
    private void previousDate() {

        // The step is refused when the supply start is on or after the shown date: with a start of
        // 1 March, 2 March steps back to 1 March, but 1 March only warns.
        final LocalDate date = decoratedChartView.getDate();
        final EnergySupplyContract<?> contract = (EnergySupplyContract<?>) getContract();

        // Without a supply start date there is no lower limit.
        final ZonedDateTime supplyStartDate = contract.getSupplyStartDate();
        if (supplyStartDate != null) {
            if (supplyStartDate.toLocalDate().isBefore(date)) {
                decoratedChartView.setDate(date.minusDays(1));
            } else {
                shell.showWarning("Invalid Date", "Can not display data before contract's supply start date.");
            }
        } else {
            decoratedChartView.setDate(date.minusDays(1));
        }
    }

    /**
     * Set selected date to next one after checking we don't go beyond the contract's supply end date
     */
    private void nextDate() {

        final LocalDate date = decoratedChartView.getDate();
        final EnergySupplyContract<?> contract = (EnergySupplyContract<?>) getContract();

        // With a supply end of 10 March, 9 March steps to 10 March, but 10 March only warns;
        // without an end date the step is only checked by the after-today date listener.
        final ZonedDateTime supplyEndDate = contract.getSupplyEndDate();
        if (supplyEndDate != null) {
            if (supplyEndDate.toLocalDate().isAfter(date)) {
                decoratedChartView.setDate(date.plusDays(1));
            } else {
                shell.showWarning("Invalid Date", "Can not display data after contract's supply end date.");
            }
        } else {
            decoratedChartView.setDate(date.plusDays(1));
        }
    }

    /**
     * Sets the presets and the default range for the selected granularity; setting the range also
     * fires the range listener, which reloads consumption.
     */
    private void updatePresets() {
        final Granularity granularity = decoratedChartView.getSelectedGranularity();

        // HOURLY also gets the month presets, even though its chart is driven by the single date.
        if (granularity.equals(Granularity.DAILY) || granularity.equals(Granularity.HOURLY)) {
            final DateRangePreset preset1 = new DateRangePreset("This month", () -> new DateRange("This month", YearMonth.now().atDay(1), YearMonth.now().atEndOfMonth()));
            final DateRangePreset preset2 = new DateRangePreset("Last month", () -> new DateRange("Last month", YearMonth.now().minusMonths(1).atDay(1), YearMonth.now().minusMonths(1).atEndOfMonth()));

            decoratedChartView.getPresets().setAll(preset1, preset2);
            // Builds a fresh "This month" range from the preset supplier, so today's month is read
            // when this runs, not when the preset was created.
            decoratedChartView.setDateRange(preset1.getDateRangeSupplier().get());
        } else if (granularity.equals(Granularity.MONTHLY) || granularity.equals(Granularity.YEARLY)) {
            // MONTHLY and YEARLY get no presets and default to the current calendar year; WEEKLY
            // matches neither branch and leaves the presets and range unchanged.
            decoratedChartView.getPresets().clear();
            decoratedChartView.setDateRange(new DateRange("This year", LocalDate.now().with(TemporalAdjusters.firstDayOfYear()), LocalDate.now().with(TemporalAdjusters.lastDayOfYear())));
        }
    }

    /**
     * Shifts the range forward by its own length, keeping the number of days, unless the supply
     * end falls within the current range.
     */
    private void nextDateRange() {
        final DateRange dateRange = decoratedChartView.getDateRange();
        final EnergySupplyContract<?> contract = (EnergySupplyContract<?>) getContract();

        final ZonedDateTime supplyEndDate = contract.getSupplyEndDate();
        if (supplyEndDate != null) {
            final LocalDate currentStartDate = dateRange.getStartDate();
            final LocalDate currentEndDate = dateRange.getEndDate();

            // Refuses when the supply end lies inside the current range (both ends inclusive),
            // since the next range would begin after it.
            if (isDateWithinInterval(supplyEndDate.toLocalDate(), currentStartDate, currentEndDate)) {
                shell.showWarning("Invalid Date", "Can not display data after contract's supply end date.");
                return;
            }
        }

        // Days between start and end, excluding the end: a 1 to 7 March range gives 6.
        final long days = ChronoUnit.DAYS.between(dateRange.getStartDate(), dateRange.getEndDate());

        // Continuing the example: the new range runs from 8 March to 7 + 7 = 14 March, again seven
        // days long.
        final LocalDate newStartDate = dateRange.getEndDate().plusDays(1);
        final LocalDate newEndDate = dateRange.getEndDate().plusDays(days + 1);

        decoratedChartView.setDateRange(new DateRange(newStartDate, newEndDate));
    }

    /**
     * Mirror of nextDateRange: shifts the range back by its own length unless the supply start
     * falls inside it.
     */
    private void previousDateRange() {
        final DateRange dateRange = decoratedChartView.getDateRange();
        final EnergySupplyContract<?> contract = (EnergySupplyContract<?>) getContract();

        final ZonedDateTime supplyStartDate = contract.getSupplyStartDate();
        if (supplyStartDate != null) {
            final LocalDate currentStartDate = dateRange.getStartDate();
            final LocalDate currentEndDate = dateRange.getEndDate();

            // Refuses when the supply start lies inside the current range, since the previous
            // range would end before it.
            if (isDateWithinInterval(supplyStartDate.toLocalDate(), currentStartDate, currentEndDate)) {
                shell.showWarning("Invalid Date", "Can not display data before contract's supply start date.");
                return;
            }
        }

        // For a range 8 to 14 March this is 6, so the new range is 8 - 7 = 1 March to 7 March.
        final long days = ChronoUnit.DAYS.between(dateRange.getStartDate(), dateRange.getEndDate());

        final LocalDate newStartDate = dateRange.getStartDate().minusDays(days + 1);
        final LocalDate newEndDate = dateRange.getStartDate().minusDays(1);

        decoratedChartView.setDateRange(new DateRange(newStartDate, newEndDate));
    }

    /**
     * Inclusive on both ends: with a range 1 to 7 March, both 1 March and 7 March count as inside.
     */
    public boolean isDateWithinInterval(LocalDate date, LocalDate startDate, LocalDate endDate) {
        return (date.isEqual(startDate) || date.isAfter(startDate)) && (date.isEqual(endDate) || date.isBefore(endDate));
    }


    @Override
    protected void loadData(final CustomerLite customer) {

    }

    @FXML
    private void onGenerateReport() {

    }

    /**
     * The callback replaces the whole EAC list, which fires its listener and refreshes the labels.
     */
    @FXML
    private void onEditEAC() {
        // Passes the current contract; the list update happens only when the module invokes the
        // callback.
        module.enterEAC(getContract(), estimatedAnnualConsumptions::setAll);
    }

    /**
     * Opens an input dialog for a date range, starting from the chart's current range, and on OK
     * asks the revenue service to resolve missing meter consumption for that MPAN and range.
     */
    @FXML
    private void onReprocessDataForRange() {
        // choose a date range for the reprocessing
        final CrmDateRangeView view = new CrmDateRangeView();
        view.getStyleClass().add("no-shadow");
        view.setValue(null);
        // Date range selection mode is set before the value, so the chart's range is applied as a
        // range selection.
        view.getSelectionModel().setSelectionMode(CalendarView.SelectionModel.SelectionMode.DATE_RANGE);
        view.setValue(decoratedChartView.getDateRange());

        final Label label = new Label("Specify a date range for which the reprocessing will be run.");
        label.setWrapText(true);

        final VBox box = new VBox(20, label, view);
        box.setAlignment(Pos.CENTER);

        final DialogPane.Dialog<ButtonType> dialog = new DialogPane.Dialog<>(shell.getDialogPane(), DialogPane.Type.INPUT);
        // OK is allowed only while a range is selected.
        dialog.validProperty().bind(view.valueProperty().isNotNull());
        dialog.setTitle("Reprocess Data");
        dialog.setContent(box);
        dialog.setOnClose(buttonType -> {
            // Any other button closes the dialog without a request.
            if (buttonType.equals(ButtonType.OK)) {
                final DateRange range = view.getValue();
                final String mprn = getMprn();
                // Non-electricity contracts have no MPAN, so OK does nothing for them.
                if (StringUtils.isNotBlank(mprn)) {
                    // The success message is shown only after the service call completes; failures
                    // are left to the shell's handling.
                    shell.execute(ServiceInvocation.create("Reprocessing data ...", () -> revenueService.resolveMissingMeterConsumption(mprn, range.getStartDate(), range.getEndDate()).execute())
                            .onSuccess(result -> shell.showInformation("Reprocessing Data", "Reprocessing has been successfully triggered for this MPAN for the date range from "
                                    + DateTimeFormatters.Date.SHORT_FORMATTER.format(range.getStartDate()) + " to " + DateTimeFormatters.Date.SHORT_FORMATTER.format(range.getEndDate()))));
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns the entry with the greatest created date, skipping entries without one; returns null
     * for an empty list or when no entry has a date.
     */
    private EstimatedAnnualConsumption findLatestEntry(List<EstimatedAnnualConsumption> eacs) {
        final Optional<EstimatedAnnualConsumption> first = eacs.stream()
                .filter(x -> x.getCreatedDate() != null)
                .max(Comparator.comparing(BaseEacData::getCreatedDate));

        return first.orElse(null);
    }

    /**
     * Single entry point for every reload; the reason is only logged.
     */
    private void loadConsumption(String reason) {
        LoggingDomain.VIEW.debug("loading consumption, reason = " + reason);
        // Both series are cleared whatever the granularity, so the old data disappears even when
        // nothing new is loaded.
        lineChartConsummptionDataSeries.getData().clear();
        barChartConsummptionDataSeries.getData().clear();
        // Bumped before dispatch so any reply still in flight from an earlier call is ignored.
        consumptionLoadGeneration++;

        final Granularity selectedGranularity = decoratedChartView.getSelectedGranularity();

        if (selectedGranularity != null) {
            // WEEKLY has no case here, so after clearing nothing is loaded for it.
            switch (selectedGranularity) {
                case HOURLY ->
                        loadSettlementPeriodConsumptionForSelectedDate();
                case DAILY ->
                        loadDailyConsumptionForSelectedDateRange();
                case MONTHLY ->
                        loadMonthlyConsumptionDataForSelectedDateRange();
                case YEARLY ->
                        loadYearlyConsumptionDataForSelectedDateRange();
            }
        }
    }

    /**
     * Loads one day's half-hourly data for the selected date and plots one point per settlement
     * period on the line chart.
     */
    private void loadSettlementPeriodConsumptionForSelectedDate() {
        final LocalDate date = decoratedChartView.getDate();

        final String mprn = getMprn();

        if (StringUtils.isNotBlank(mprn)) {
            // Captured before the request so the reply can tell whether a newer load has started.
            final int generation = consumptionLoadGeneration;
            shell.execute(ServiceInvocation.create("Loading consumption for " + DateTimeFormatters.Date.SHORT_FORMATTER.format(date) + " ...", () -> consumptionDataService.getConsumptionDataByDateMprn(mprn, date).execute())
                    .onSuccess(consumption -> {
                        if (generation != consumptionLoadGeneration) {
                            return;
                        }
                        // adjustYAxis returns true only when the reply has no min or max, which
                        // turns auto ranging back on for this chart.
                        lineChart.getYAxis().setAutoRanging(adjustYAxis(consumption, lineChart));

                        // A null list leaves the series empty, but the chart is still refreshed in
                        // onFinally.
                        final List<HHConsumptionLite> consumptions = consumption.getHhConsumptions();
                        if (consumptions != null) {
                            consumptions.forEach(con -> {
                                Double value = con.getConsumption();
                                final int settlementPeriod = con.getSettlementPeriod();
                                // Missing readings are plotted as zero instead of leaving a gap.
                                if (value == null) {
                                    value = 0.0;
                                }
                                // The x category is the settlement period number as text, e.g.
                                // "1", "2".
                                final XYChart.Data<String, Number> data = new XYChart.Data<>(Integer.toString(settlementPeriod), value);
                                // The style class is added before the point joins the series, so
                                // the listener inside covers the node the chart creates later.
                                maybeAddEstimatedStyleClass(con, data);

                                lineChartConsummptionDataSeries.getData().add(data);
                            });
                        }

                        findAndStyleEstimatedConsumptions(lineChart);
                        decoratedChartView.installTooltips();
                    }).onFinally(() -> decoratedChartView.refresh()));
        }
    }

    /**
     * Overloads for half-hourly and daily readings; both tag the chart point as estimated only
     * when the reading says so.
     */
    private void maybeAddEstimatedStyleClass(HHConsumptionLite con, XYChart.Data<String, Number> data) {
        if (con.isEstimated()) {
            addEstimatedStyleClass(data);
        }
    }

    private void maybeAddEstimatedStyleClass(DayConsumptionSummaryLite con, XYChart.Data<String, Number> data) {
        if (con.isEstimated()) {
            addEstimatedStyleClass(data);
        }
    }

    /**
     * Adds the "estimated" style class to the point's node now and again whenever the node is
     * created or replaced.
     */
    private void addEstimatedStyleClass(XYChart.Data<String, Number> data) {
        // A point not yet added to a chart usually has no node, so this branch covers the case
        // where one already exists.
        if (data.getNode() != null) {
            UIUtil.addClassIfAbsent(data.getNode(), "estimated");
        }
        // keep the style class when the node is (re)created or its style classes change
        data.nodeProperty().subscribe(node -> {
            // subscribe with a consumer runs immediately with the current node and then on each
            // change, so the first node is covered too.
            if (node != null) {
                // Re-adds the class after any change to the node's style classes, e.g. when the
                // chart resets them.
                node.getStyleClass().subscribe(() -> {
                    UIUtil.addClassIfAbsent(node, "estimated");
                });
            }
        });
    }

    private void findAndStyleEstimatedConsumptions(LineChart<String, Number> lineChart) {
        lineChart.lookupAll("chart-line-symbol");
    }

    /**
     * Loads the EAC entries for the contract's MPAN and reports loading, success or failure
     * through the EAC loading pane.
     */
    private void loadEAC() {
        eacLoadingPane.setStatus(LoadingPane.LoadingStatus.LOADING);

        // This cast and the meter cast below assume an electricity contract with an electricity
        // meter.
        final ElectricitySupplyContract serviceContract = (ElectricitySupplyContract) getContract();

        shell.execute(ServiceInvocation.create("Loading estimates ...", () -> userServices.getEstimatedAnnualConsumption(((ElectricityMeter) serviceContract.getMeasuringPoint()).getMprn()).execute())
                .onSuccess(estimates -> {
                    // setAll fires the list listener once, which rebuilds the EAC labels.
                    estimatedAnnualConsumptions.setAll(estimates);
                    eacLoadingPane.success();
                }).onFailure((title, error) -> eacLoadingPane.error(error)));
    }

    /**
     * Loads one bar per day for the selected range on the bar chart.
     */
    private void loadDailyConsumptionForSelectedDateRange() {
        final LocalDate fromDate = decoratedChartView.getDateRange().getStartDate();
        final LocalDate toDate = decoratedChartView.getDateRange().getEndDate();

        // Only used for the loading message, so a range spanning months is labelled by its first
        // month.
        final YearMonth yearMonth = YearMonth.of(fromDate.getYear(), fromDate.getMonth());

        final String mprn = getMprn();
        if (StringUtils.isNotBlank(mprn)) {
            // Same stale-reply check as the hourly load.
            final int generation = consumptionLoadGeneration;
            shell.execute(ServiceInvocation.create("Loading consumption for " + MMM_YYYY_FORMATTER.format(yearMonth) + " ..."
                            , () -> consumptionDataService.getConsumptionDataDailyByDateRangeMprn(mprn, fromDate, toDate).execute())
                    .onSuccess(consumptionSummary -> {
                        if (generation != consumptionLoadGeneration) {
                            return;
                        }
                        barChart.getYAxis().setAutoRanging(adjustYAxis(consumptionSummary, barChart));

                        final List<DayConsumptionSummaryLite> dayConsumptions = consumptionSummary.getDayConsumptions();
                        if (dayConsumptions != null) {
                            dayConsumptions.forEach(con -> {
                                final LocalDate date = con.getDate();
                                Double value = con.getConsumption();
                                if (value == null) {
                                    value = 0.0;
                                }
                                // Categories are strings, so two days with the same day and month
                                // in different years would share a bar label.
                                final XYChart.Data<String, Number> data = new XYChart.Data<>(DD_MMM_FORMATTER.format(date), value);
                                maybeAddEstimatedStyleClass(con, data);

                                barChartConsummptionDataSeries.getData().add(data);
                            });
                        }
                        decoratedChartView.installTooltips();
                    }).onFinally(() -> decoratedChartView.refresh()));
        }
    }

    /**
     * Always loads the whole calendar year of the range start: a range starting 15 May 2024 loads
     * 1 January to 31 December 2024.
     */
    private void loadMonthlyConsumptionDataForSelectedDateRange() {
        final LocalDate fromDate = LocalDate.of(decoratedChartView.getDateRange().getStartDate().getYear(), 1, 1);
        final LocalDate toDate = fromDate.with(TemporalAdjusters.lastDayOfYear());
        final String mprn = getMprn();
        if (StringUtils.isNotBlank(mprn)) {
            final int generation = consumptionLoadGeneration;
            shell.execute(ServiceInvocation.create("Loading monthly consumption data ..."
                            , () -> consumptionDataService.getConsumptionDataMonthlyByDateRangeMprn(mprn, fromDate, toDate).execute())
                    .onSuccess(consumptionSummary -> {
                        if (generation != consumptionLoadGeneration) {
                            return;
                        }
                        barChart.getYAxis().setAutoRanging(adjustYAxis(consumptionSummary, barChart));

                        final List<DayConsumptionSummaryLite> dayConsumptions = consumptionSummary.getDayConsumptions();
                        if (dayConsumptions != null) {
                            dayConsumptions.forEach(con -> {
                                final int month = con.getDate().getMonthValue();
                                Double value = con.getConsumption();
                                if (value == null) {
                                    value = 0.0;
                                }
                                // Each reply entry's month becomes a short month name in the
                                // default locale, e.g. "Mar".
                                final XYChart.Data<String, Number> data = new XYChart.Data<>(Month.of(month).getDisplayName(TextStyle.SHORT, Locale.getDefault()), value);
                                maybeAddEstimatedStyleClass(con, data);

                                barChartConsummptionDataSeries.getData().add(data);
                            });
                        }
                        decoratedChartView.installTooltips();
                    }).onFinally(() -> decoratedChartView.refresh()));
        }
    }

    /**
     * Uses the single date, not the range: for 15 June 2024 it loads 1 January 2019 to 31 December
     * 2024, six calendar years.
     */
    private void loadYearlyConsumptionDataForSelectedDateRange() {
        final LocalDate fromDate = decoratedChartView.getDate().minusYears(5).with(TemporalAdjusters.firstDayOfYear());
        final LocalDate toDate = decoratedChartView.getDate().with(TemporalAdjusters.lastDayOfYear());

        final String mprn = getMprn();
        if (StringUtils.isNotBlank(mprn)) {
            final int generation = consumptionLoadGeneration;
            shell.execute(ServiceInvocation.create("Loading yearly consumption data ..."
                            , () -> consumptionDataService.getConsumptionDataYearlyByDateRangeMprn(mprn, fromDate, toDate).execute())
                    .onSuccess(consumptionSummary -> {
                        if (generation != consumptionLoadGeneration) {
                            return;
                        }
                        barChart.getYAxis().setAutoRanging(adjustYAxis(consumptionSummary, barChart));

                        final List<DayConsumptionSummaryLite> dayConsumptions = consumptionSummary.getDayConsumptions();
                        if (dayConsumptions != null) {
                            dayConsumptions.forEach(con -> {
                                final LocalDate date = con.getDate();
                                Double value = con.getConsumption();
                                if (value == null) {
                                    value = 0.0;
                                }
                                // Each entry's year becomes its bar label.
                                final XYChart.Data<String, Number> data = new XYChart.Data<>(YYYY_FORMATTER.format(date), value);
                                maybeAddEstimatedStyleClass(con, data);

                                barChartConsummptionDataSeries.getData().add(data);
                            });
                        }
                        decoratedChartView.installTooltips();
                    }).onFinally(() -> decoratedChartView.refresh()));
        }
    }

    /**
     * Sets the y axis to the data's min and max padded by 5% of their span, with the lower bound
     * kept at or above zero, and about ten major ticks.
     */
    private boolean adjustYAxis(ConsumptionSummary consumption, XYChart<?, ?> chart) {
        final Double max = consumption.getMax();
        final Double min = consumption.getMin();

        // Returns true when either bound is missing, so the caller switches auto ranging back on.
        if (max == null || min == null) {
            return true;
        }

        // Example: min 10 and max 110 give a padding of 5, bounds 5 and 115 and a tick unit of
        // round(110 / 10) = 11.
        final double valuePadding = (max - min) * 0.05;

        // With min 2 and max 102, min minus padding is -3, so the lower bound is clamped to 0.
        final double lowerBound = Math.max(0, Math.floor(min - valuePadding));
        final double upperBound = Math.ceil(max + valuePadding);

        final NumberAxis numberAxis = (NumberAxis) chart.getYAxis();
        numberAxis.setLowerBound(lowerBound);
        numberAxis.setUpperBound(upperBound);
        // Math.round of a double returns a long; a span under 5 rounds to a tick unit of 0.
        numberAxis.setTickUnit(Math.round((upperBound - lowerBound) / 10));
        numberAxis.setMinorTickCount(1);

        // False tells the caller to keep auto ranging off so these bounds stay in effect.
        return false;
    }

    /**
     * Same padding and bounds as the ConsumptionSummary overload, for replies of type
     * BaseConsumption; the hourly reply uses whichever overload its type matches.
     */
    private boolean adjustYAxis(BaseConsumption consumption, XYChart<?, ?> chart) {
        final Double max = consumption.getMax();
        final Double min = consumption.getMin();

        if (max == null || min == null) {
            return true;
        }

        final double valuePadding = (max - min) * 0.05;

        final double lowerBound = Math.max(0, Math.floor(min - valuePadding));
        final double upperBound = Math.ceil(max + valuePadding);

        final NumberAxis numberAxis = (NumberAxis) chart.getYAxis();
        numberAxis.setLowerBound(lowerBound);
        numberAxis.setUpperBound(upperBound);
        numberAxis.setTickUnit(Math.round((upperBound - lowerBound) / 10));
        numberAxis.setMinorTickCount(1);

        return false;
    }

    /**
     * Returns the MPAN of an electricity contract's meter, or null for any other contract or none;
     * the meter cast assumes the measuring point is an electricity meter.
     */
    private String getMprn() {
        if (getContract() instanceof ElectricitySupplyContract contract) {
            final ElectricityMeter meter = (ElectricityMeter) contract.getMeasuringPoint();
            return meter.getMprn();
        }
        return null;
    }
}
