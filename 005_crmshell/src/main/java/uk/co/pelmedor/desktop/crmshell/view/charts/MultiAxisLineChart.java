/*
 * Gives each series a Path as its node and each data point a StackPane symbol, all added straight
 * to the plot children; layoutPlotChildren redraws every path and recentres every symbol on each
 * layout pass.
 */
package uk.co.pelmedor.desktop.crmshell.view.charts;

import javafx.beans.NamedArg;
import javafx.scene.chart.Axis;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

/**
 * Draws each series of a {@link MultiAxisChart} as a line through its points, with a symbol on
 * each point.
 */
public class MultiAxisLineChart<X, Y> extends MultiAxisChart<X, Y> {

    public MultiAxisLineChart(@NamedArg("xAxis") Axis<X> xAxis, @NamedArg("yAxis") Axis<Y> yAxis, @NamedArg("y2Axis") Axis<Y> y2Axis) {
        super(xAxis, yAxis, y2Axis);
        getStyleClass().add("line-chart");
    }

    @Override
    protected void createSeriesNodes(Series<X, Y> series, int seriesIndex, String colorStyle) {
        Path line = new Path();
        line.getStyleClass().addAll("chart-series-line", "series" + seriesIndex, colorStyle);
        series.setNode(line);
        getPlotChildren().add(line);

        for (Data<X, Y> item : series.getData()) {
            StackPane symbol = new StackPane();
            symbol.getStyleClass().addAll("chart-line-symbol", "series" + seriesIndex, colorStyle);
            item.setNode(symbol);
            // Symbols are added after their series line, so each series' symbols sit above its own
            // line and later series draw over earlier ones.
            getPlotChildren().add(symbol);
        }
    }

    @Override
    protected void layoutPlotChildren() {
        for (Series<X, Y> series : getData()) {
            Path line = (Path) series.getNode();
            // The path is rebuilt from scratch on each pass; points are joined in list order, not
            // sorted by X, and the first becomes the MoveTo.
            line.getElements().clear();
            for (Data<X, Y> item : series.getData()) {
                double x = getXAxis().getDisplayPosition(item.getXValue());
                double y = getYAxis(item).getDisplayPosition(item.getYValue());
                line.getElements().add(line.getElements().isEmpty() ? new MoveTo(x, y) : new LineTo(x, y));

                StackPane symbol = (StackPane) item.getNode();
                double w = symbol.prefWidth(-1);
                double h = symbol.prefHeight(-1);
                // Each symbol keeps its preferred size and is centred on the point: a 10 by 10
                // symbol at (50, 80) goes to (45, 75).
                symbol.resizeRelocate(x - w / 2, y - h / 2, w, h);
            }
        }
    }
}
