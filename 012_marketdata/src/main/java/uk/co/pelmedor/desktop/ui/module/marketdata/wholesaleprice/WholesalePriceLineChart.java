/*
 * Draws a line chart with a category x-axis and a numeric y-axis fixed from 0 to 400 with ticks
 * every 50. It holds three named series whose names the controller's legend factory maps to logos
 * or a label. The constructor adds the series to the chart and then fills each with 24 generated
 * points. The getters return these same series objects so callers can replace their data.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.wholesaleprice;

import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;

import uk.co.pelmedor.desktop.crmshell.view.charts.MultiAxisChart;
import uk.co.pelmedor.desktop.crmshell.view.charts.MultiAxisLineChart;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.GenerateTestDataUtil;

public class WholesalePriceLineChart extends MultiAxisLineChart<String, Number> {
    private final MultiAxisChart.Series<String, Number> nordPoolSeries;
    private final MultiAxisChart.Series<String, Number> epexspotSeries;
    private final MultiAxisChart.Series<String, Number> internalSeries;

    public WholesalePriceLineChart() {
        super(new CategoryAxis(), new NumberAxis(0, 400, 50), null);

        nordPoolSeries = new MultiAxisChart.Series<>();
        nordPoolSeries.setName("Nord Pool");

        epexspotSeries = new MultiAxisChart.Series<>();
        epexspotSeries.setName("Epexspot");

        internalSeries = new MultiAxisChart.Series<>();
        internalSeries.setName("Internal");

        getData().addAll(nordPoolSeries, epexspotSeries, internalSeries);
        testDataForChart();
    }


    private void testDataForChart() {
        // setAll replaces a series' points rather than appending to them.
        nordPoolSeries.getData().setAll(GenerateTestDataUtil.generateLineChartData(24));
        epexspotSeries.getData().setAll(GenerateTestDataUtil.generateLineChartData(24));
        internalSeries.getData().setAll(GenerateTestDataUtil.generateLineChartData(24));
    }

    public Series<String, Number> getNordPoolSeries() {
        return nordPoolSeries;
    }

    public Series<String, Number> getEpexspotSeries() {
        return epexspotSeries;
    }

    public Series<String, Number> getInternalSeries() {
        return internalSeries;
    }
}
