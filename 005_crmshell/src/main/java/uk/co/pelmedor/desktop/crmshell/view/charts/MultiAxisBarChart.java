/*
 * Lays each series out as bars: one Group per series holds an unmanaged StackPane per data point,
 * and layoutPlotChildren sizes and places those bars from the axes after MultiAxisChart has laid
 * the axes out.
 */
package uk.co.pelmedor.desktop.crmshell.view.charts;

import javafx.beans.NamedArg;
import javafx.scene.Group;
import javafx.scene.chart.Axis;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.ValueAxis;
import javafx.scene.layout.StackPane;

/**
 * Draws the series of a {@link MultiAxisChart} as bars, the bars of one X value side by side in
 * series order.
 */
public class MultiAxisBarChart<X, Y> extends MultiAxisChart<X, Y> {

    private static final double DEFAULT_SLOT_WIDTH = 20;

    public MultiAxisBarChart(@NamedArg("xAxis") Axis<X> xAxis, @NamedArg("yAxis") Axis<Y> yAxis, @NamedArg("y2Axis") Axis<Y> y2Axis) {
        super(xAxis, yAxis, y2Axis);
        getStyleClass().add("bar-chart");
    }

    @Override
    protected void createSeriesNodes(Series<X, Y> series, int seriesIndex, String colorStyle) {
        // The group becomes the series node, so hiding it hides all bars of the series at once.
        Group group = new Group();
        series.setNode(group);
        getPlotChildren().add(group);

        for (Data<X, Y> item : series.getData()) {
            StackPane bar = new StackPane();
            bar.getStyleClass().addAll("chart-bar", "series" + seriesIndex, colorStyle);
            // placed and sized by layoutPlotChildren only
            bar.setManaged(false);
            item.setNode(bar);
            group.getChildren().add(bar);
        }
    }

    @Override
    protected void layoutPlotChildren() {
        // All series share 80% of a category's width, or a fixed 20 on other axes; e.g. spacing
        // 100 and 3 series give a slot of 80 and bars about 26.7 wide, the second starting 40 left
        // of the category centre plus 26.7.
        double slotWidth = getXAxis() instanceof CategoryAxis categoryAxis ? categoryAxis.getCategorySpacing() * 0.8 : DEFAULT_SLOT_WIDTH;
        int seriesCount = getData().size();
        double barWidth = seriesCount == 0 ? 0 : slotWidth / seriesCount;

        for (int i = 0; i < seriesCount; i++) {
            for (Data<X, Y> item : getData().get(i).getData()) {
                Axis<Y> yAxis = getYAxis(item);
                double x = getXAxis().getDisplayPosition(item.getXValue()) - slotWidth / 2 + i * barWidth;
                double y = yAxis.getDisplayPosition(item.getYValue());
                // Bars grow from the axis zero; a NaN zero position falls back to the bottom of
                // the plot, and min and abs let a negative value hang down from the base.
                double base = yAxis instanceof ValueAxis<?> valueAxis ? valueAxis.getZeroPosition() : getPlotHeight();
                if (Double.isNaN(base)) {
                    base = getPlotHeight();
                }
                item.getNode().resizeRelocate(x, Math.min(y, base), barWidth, Math.abs(base - y));
            }
        }
    }
}
