/*
 * Shows system prices against hour of day as a line chart inside the shared decorated chart frame,
 * with fixed axes and a single series. The series is added to the chart once, in the constructor,
 * and the getters expose it so a controller can replace its points without touching the chart
 * itself.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.bsuos;

import javafx.collections.FXCollections;
import javafx.scene.chart.NumberAxis;

import uk.co.pelmedor.desktop.crmshell.view.charts.DecoratedChartView;
import uk.co.pelmedor.desktop.crmshell.view.charts.MultiAxisChart;
import uk.co.pelmedor.desktop.crmshell.view.charts.MultiAxisLineChart;

public class BSUosChargesChartView extends DecoratedChartView {

    /**
     * Giving explicit bounds turns off JavaFX auto-ranging, so values above 400 or below 0 fall
     * outside the plot instead of rescaling it.
     */
    private final NumberAxis priceAxis = new NumberAxis(0, 400, 50);
    /**
     * The 0 to 23 range gives 24 hourly positions.
     */
    private final NumberAxis hourAxis = new NumberAxis(0, 23, 1);
    private final MultiAxisLineChart<Number, Number> lineChart = new MultiAxisLineChart<>(hourAxis, priceAxis, null);
    private final MultiAxisChart.Series<Number, Number> dataSeries = new MultiAxisChart.Series<>();


    public BSUosChargesChartView() {
        // The series is bound here once, so callers must refill its data list rather than swap in
        // a new series.
        lineChart.getData().setAll(dataSeries);
        setChart(lineChart);
        setLeftText("System Prices \n(£/MWh)");
        setBottomText("Hour of Day");
        setStatistics(new Statistics("Average price", "Max price", "Min price", "p/kWh"));

        setShowBigLegend(false);

        // Only the tab labels are set here; no handler for switching tabs is attached in this
        // class.
        getTabs().setAll(FXCollections.observableArrayList("Price (kWh)", "Volume (kWh)"));

        getStyleClass().add("bsuos-chart-view");
    }


    public NumberAxis getPriceAxis() {
        return priceAxis;
    }

    public NumberAxis getHourAxis() {
        return hourAxis;
    }

    public MultiAxisLineChart<Number, Number> getLineChart() {
        return lineChart;
    }

    public MultiAxisChart.Series<Number, Number> getDataSeries(){
        return dataSeries;
    }
}
