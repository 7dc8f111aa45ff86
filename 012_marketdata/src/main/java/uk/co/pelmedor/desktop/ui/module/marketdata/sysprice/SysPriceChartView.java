/*
 * Builds a line chart of system buy and sell prices over the half-hourly periods of one day,
 * inside the decorated chart frame with axis titles and statistics labels. Both series are created
 * once and handed out by getters, so callers fill and clear the same objects the chart holds.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.sysprice;

import javafx.scene.chart.NumberAxis;

import uk.co.pelmedor.desktop.crmshell.view.charts.DecoratedChartView;
import uk.co.pelmedor.desktop.crmshell.view.charts.MultiAxisChart;
import uk.co.pelmedor.desktop.crmshell.view.charts.MultiAxisLineChart;

public class SysPriceChartView extends DecoratedChartView {

    private final MultiAxisChart.Series<Number, Number> sellPriceSeries;

    private final MultiAxisChart.Series<Number, Number> buyPriceSeries;

    private final MultiAxisLineChart<Number, Number> lineChart;

    public SysPriceChartView() {
        // The x axis is fixed from 1 to 48 in steps of 1: 48 periods of 30 minutes make one day,
        // matching the bottom title.
        NumberAxis xAxis = new NumberAxis(1, 48, 1);
        NumberAxis yAxis = new NumberAxis();

        lineChart = new MultiAxisLineChart<>(xAxis, yAxis, null);
        lineChart.setAnimated(false);
        lineChart.setLegendVisible(false);
        lineChart.setVerticalGridLinesVisible(false);

        sellPriceSeries = new MultiAxisChart.Series<>();
        sellPriceSeries.setName("System Sell Price");

        buyPriceSeries = new MultiAxisChart.Series<>();
        buyPriceSeries.setName("System Buy Price");

        lineChart.getData().addAll(buyPriceSeries, sellPriceSeries);

        getSupportedGranularities().clear();
        setChart(lineChart);
        // SysPriceController.initialize replaces these Next and Previous handlers with day
        // stepping.
        setOnNext(() -> System.out.println("Next"));
        setOnPrevious(() -> System.out.println("Prev"));
        setLeftText("System Prices \n(\u00a3/MWh)");
        setBottomText("30 mins period \nof a day");
        setStatistics(new Statistics("Average price", "Max price", "Min price", "\u00a3/MWh"));

        getStyleClass().add("sysprice-chart-view");
    }

    public MultiAxisChart.Series<Number, Number> getSellPriceSeries() {
        return sellPriceSeries;
    }

    public MultiAxisChart.Series<Number, Number> getBuyPriceSeries() {
        return buyPriceSeries;
    }

    public MultiAxisLineChart<Number, Number> getLineChart() {
        return lineChart;
    }

}
