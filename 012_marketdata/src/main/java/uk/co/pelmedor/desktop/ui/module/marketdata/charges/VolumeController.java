/*
 * Drives a consumption chart whose chart type, axis caption and navigation buttons follow the
 * selected granularity and date of a DecoratedChartView. All setup happens once in initialize: it
 * builds two charts, adds bindings that pick between them and derive the caption and button
 * states, and adds step handlers that move the date by one period. Listeners on the date, date
 * range, granularity and region all call loadVolume, passing a short reason string. A date
 * listener rejects any date on or after today by restoring the previous value and showing a
 * warning through the shell.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.charges;

import jakarta.inject.Inject;

import java.net.URL;
import java.time.LocalDate;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Granularity;
import uk.co.pelmedor.desktop.crmshell.view.charts.DecoratedChartView;

/**
 * The region property comes from RegionControllerBase, and a change to it triggers a reload below.
 */
public class VolumeController extends RegionControllerBase {

    @FXML
    private DecoratedChartView chartView;

    private LineChart<String, Number> lineChart;
    private BarChart<String, Number> barChart;

    /**
     * Each chart gets its own series, created once with the controller, and the charts keep these
     * same instances for their whole life.
     */
    private final XYChart.Series<String, Number> lineChartConsummptionDataSeries = new XYChart.Series<>();
    private final XYChart.Series<String, Number> barChartConsummptionDataSeries = new XYChart.Series<>();

    @Inject
    private CrmShell shell;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        super.initialize(url, resourceBundle);

        // Auto-ranging is off, so the y axis keeps fixed bounds instead of fitting the plotted
        // values.
        var lineChartYAxis = new NumberAxis();
        lineChartYAxis.setAutoRanging(false);
        var lineChartXAxis = new CategoryAxis();
        lineChart = new LineChart<>(lineChartXAxis, lineChartYAxis);
        lineChart.getData().add(lineChartConsummptionDataSeries);
        lineChart.setHorizontalZeroLineVisible(false);
        lineChart.setVerticalZeroLineVisible(false);

        var barChartYAxis = new NumberAxis();
        barChartYAxis.setAutoRanging(false);
        var barChartXAxis = new CategoryAxis();
        barChart = new BarChart<>(barChartXAxis, barChartYAxis);
        barChart.getData().add(barChartConsummptionDataSeries);
        barChart.setHorizontalZeroLineVisible(false);
        barChart.setVerticalZeroLineVisible(false);

        // Every granularity constant is offered in the chart view's selector.
        chartView.getSupportedGranularities().setAll(Granularity.values());

        chartView.setAnimated(false);

        // The chart starts on yesterday, the latest date the date listener below accepts.
        chartView.setDate(LocalDate.now().minusDays(1));
        chartView.setShowBigLegend(false);

        chartView.setLeftText("Consumption in kWH");

        // HOURLY shows the line chart, and any other value, including null, shows the bar chart.
        // The binding depends only on the granularity, so switching between two non-hourly values
        // keeps the same bar chart instance.
        chartView.chartProperty().bind(Bindings.createObjectBinding(() -> {
            if (Objects.equals(chartView.getSelectedGranularity(), Granularity.HOURLY)) {
                return lineChart;
            }
            return barChart;
        }, chartView.selectedGranularityProperty()));

        // A null granularity gives an empty caption, and each other granularity maps to its own
        // x-axis caption.
        chartView.bottomTextProperty().bind(Bindings.createStringBinding(() -> {
            if (chartView.getSelectedGranularity() == null) {
                return "";
            }
            return switch (chartView.getSelectedGranularity()) {
                case Granularity.HOURLY: {
                    yield "Time of day";
                }
                case Granularity.DAILY: {
                    yield "Day of month";
                }
                case Granularity.WEEKLY: {
                    yield "Day of week";
                }
                case Granularity.MONTHLY: {
                    yield "Month of year";
                }
                case Granularity.YEARLY: {
                    yield "Years";
                }
            };
        }, chartView.selectedGranularityProperty()));

        // Going back is blocked only for YEARLY. The date is listed as a dependency but does not
        // change the result.
        chartView.disablePreviousProperty().bind(Bindings.createBooleanBinding(() -> {
            return Objects.equals(chartView.getSelectedGranularity(), Granularity.YEARLY);
        }, chartView.selectedGranularityProperty(), chartView.dateProperty()));
        // Going forward is blocked for YEARLY or when the date is yesterday or later. For example,
        // with today being the 10th, a date of the 9th disables next, while the 8th leaves it
        // enabled.
        chartView.disableNextProperty().bind(Bindings.createBooleanBinding(() -> {
            if (Objects.equals(chartView.getSelectedGranularity(), Granularity.YEARLY)) {
                return true;
            }

            var date = chartView.getDate();
            return !date.isBefore(LocalDate.now().minusDays(1));
        }, chartView.selectedGranularityProperty(), chartView.dateProperty()));

        // A date on or after today is set back to the old value and a warning is shown. Restoring
        // the value fires this listener again with the old value, which passes the check if it was
        // earlier than today, so the revert does not repeat.
        chartView.dateProperty().addListener((_, oldValue, newValue) -> {
            //noinspection ConstantValue
            if (!newValue.isBefore(LocalDate.now())) {
                chartView.setDate(oldValue);
                shell.showWarning("Illegal Date", "The requested date must be earlier than today's date");
            }
        });

        // Steps forward one period: a day for HOURLY, a month for DAILY, a week for WEEKLY and a
        // year for both MONTHLY and YEARLY. A step that lands on today or later, such as a month
        // forward from a recent date, is undone by the date listener above with a warning.
        chartView.setOnNext(() -> {
            switch (chartView.getSelectedGranularity()) {
                case Granularity.HOURLY:
                    chartView.setDate(chartView.getDate().plusDays(1));
                    break;
                case DAILY:
                    chartView.setDate(chartView.getDate().plusMonths(1));
                    break;
                case WEEKLY:
                    chartView.setDate(chartView.getDate().plusWeeks(1));
                    break;
                case MONTHLY:
                case YEARLY:
                    chartView.setDate(chartView.getDate().plusYears(1));
                    break;
            }
        });

        // Steps back using the same period per granularity as the forward handler. The date
        // listener never rejects an earlier date.
        chartView.setOnPrevious(() -> {
            switch (chartView.getSelectedGranularity()) {
                case Granularity.HOURLY:
                    chartView.setDate(chartView.getDate().minusDays(1));
                    break;
                case DAILY:
                    chartView.setDate(chartView.getDate().minusMonths(1));
                    break;
                case WEEKLY:
                    chartView.setDate(chartView.getDate().minusWeeks(1));
                    break;
                case MONTHLY:
                case YEARLY:
                    chartView.setDate(chartView.getDate().minusYears(1));
                    break;
            }
        });

        // Labels for the statistics shown with the chart, with kWh as the unit.
        chartView.setStatistics(new DecoratedChartView.Statistics("Average", "Maximum", "Minimum", "kWh"));

        // The equality check skips notifications where the old and new dates are equal, so only a
        // real date change reloads.
        chartView.dateProperty().addListener((_, oldDate, newDate) -> {
            if (!Objects.equals(oldDate, newDate)) {
                loadVolume("date changed to " + chartView.getDate());
            }
        });

        // Reloads on any invalidation of the date range, without comparing values.
        chartView.dateRangeProperty().addListener(_ -> {
            loadVolume("time ranged changed");
        });

        // A granularity change reloads here, and the chart and caption bindings above also update.
        chartView.selectedGranularityProperty().addListener(_ -> {
            loadVolume("selected granularity changed");
        });

        // Reloads only when a region is set. Clearing the region to null does nothing.
        regionProperty().addListener(_ -> {
            var region = getRegion();
            if (region != null) {
                loadVolume("region changed");
            }
        });
    }

    /**
     * Single entry point for every reload trigger above. It prints the reason to standard output.
     */
    private void loadVolume(String reason) {
        System.out.println("reason for loading: " + reason);
    }
}
