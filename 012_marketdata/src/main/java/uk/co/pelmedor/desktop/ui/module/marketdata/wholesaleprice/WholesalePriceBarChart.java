/*
 * Bar chart with three named series on a category x axis and a number y axis, filled at
 * construction with generated data. Callers reach the series through the getters and can replace
 * their data.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.wholesaleprice;

import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

import uk.co.pelmedor.desktop.ui.module.marketdata.util.GenerateTestDataUtil;

public class WholesalePriceBarChart extends BarChart<String, Number> {

    private static final CategoryAxis xAxis = new CategoryAxis();
    /**
     * Static fields, so every chart instance is built on the same two axis objects; the y range is
     * fixed from 0 to 400 with ticks every 50.
     */
    private static final NumberAxis yAxis = new NumberAxis(0, 400, 50);

    private final XYChart.Series<String, Number> nordPoolSeries;
    private final XYChart.Series<String, Number> epexspotSeries;
    private final XYChart.Series<String, Number> internalSeries;

    public WholesalePriceBarChart() {
        super(xAxis, yAxis);

        nordPoolSeries = new XYChart.Series<>();
        nordPoolSeries.setName("Nord Pool");

        epexspotSeries = new XYChart.Series<>();
        epexspotSeries.setName("Epexspot");

        internalSeries = new XYChart.Series<>();
        internalSeries.setName("Internal");

        // The order in which the series are added sets the order of their bars and legend entries.
        getData().addAll(nordPoolSeries, epexspotSeries, internalSeries);

        testDataForChart();
    }

    private void testDataForChart() {
        // setAll on a series replaces these generated points.
        nordPoolSeries.getData().setAll(GenerateTestDataUtil.generateStrNumChartData(24, 30, 200));
        epexspotSeries.getData().setAll(GenerateTestDataUtil.generateStrNumChartData(24, 30, 200));
        internalSeries.getData().setAll(GenerateTestDataUtil.generateStrNumChartData(24, 30, 200));
    }


    public XYChart.Series<String, Number> getNordPoolSeries() {
        return nordPoolSeries;
    }

    public XYChart.Series<String, Number> getEpexspotSeries() {
        return epexspotSeries;
    }

    public XYChart.Series<String, Number> getInternalSeries() {
        return internalSeries;
    }
}
