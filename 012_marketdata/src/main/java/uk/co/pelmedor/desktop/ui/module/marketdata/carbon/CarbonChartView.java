/*
 * Shows carbon intensity for the half-hour periods of a day as an area chart with an actual series
 * and a forecast series, inside the decorated chart frame with an inner date picker. The series
 * are created and added in the constructor, and the getters let a controller fill them.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.carbon;

import javafx.scene.chart.AreaChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

import uk.co.pelmedor.desktop.crmshell.GranularitySettingsView;
import uk.co.pelmedor.desktop.crmshell.view.charts.DecoratedChartView;

public class CarbonChartView extends DecoratedChartView {

    private final XYChart.Series<Number, Number> actualSeries;
    private final XYChart.Series<Number, Number> forecastSeries;
    private final AreaChart<Number, Number> areaChart;

    public CarbonChartView() {
        getStyleClass().add("carbon-chart-view");

        // The x bounds 1 to 48 match the 48 half-hour periods in a day; the y axis has no bounds,
        // so it auto-ranges to the data.
        final NumberAxis xAxis = new NumberAxis(1, 48, 1);
        final NumberAxis yAxis = new NumberAxis();
        areaChart = new AreaChart<>(xAxis, yAxis);

        // With animation off, new data appears at once without a transition.
        areaChart.setAnimated(false);
        areaChart.setLegendVisible(false);
        areaChart.setVerticalGridLinesVisible(false);

        actualSeries = new XYChart.Series<>();
        actualSeries.setName("Actual");
        forecastSeries = new XYChart.Series<>();
        forecastSeries.setName("Forecast");
        // JavaFX draws series in list order, so adding forecast first puts the actual area on top
        // of it.
        areaChart.getData().addAll(forecastSeries, actualSeries);

        // Clearing the list offers no granularity choices for this chart.
        getSupportedGranularities().clear();

        setChart(areaChart);
        setShowInnerDatePicker(true);
        // With date mode NONE, the date is picked only through the inner date picker switched on
        // just above.
        setDateMode(GranularitySettingsView.DateMode.NONE);

        setLeftText("Carbon Intensity\n(gCO2/kWh)");
        setBottomText("30 mins period \nof a day");
        setStatistics(new Statistics("Average", "Max", "Min", ""));
    }


    public XYChart.Series<Number, Number> getActualSeries() {
        return actualSeries;
    }

    public XYChart.Series<Number, Number> getForecastSeries() {
        return forecastSeries;
    }

    public AreaChart<Number, Number> getAreaChart() {
        return areaChart;
    }
}
