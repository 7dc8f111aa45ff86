package uk.co.pelmedor.desktop.crmshell.view.charts;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Side;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.Chart;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;

/**
 * An XY chart with one X axis and up to two Y axes, the second on the right. Each data point
 * names its Y axis by index (0, the default, or 1). Subclasses create the nodes of the series and
 * data and place them in the plot area.
 */
public abstract class MultiAxisChart<X, Y> extends Chart {

    private final Axis<X> xAxis;
    private final List<Axis<Y>> yAxes = new ArrayList<>();
    private final ObservableList<Series<X, Y>> data = FXCollections.observableArrayList();
    /**
     * The series currently listened to, kept so their listeners can be removed once a series
     * leaves data.
     */
    private final List<Series<X, Y>> observedSeries = new ArrayList<>();
    private final Group plotContent = new Group();
    private final Rectangle plotClip = new Rectangle();
    private final Path verticalGridLines = new Path();
    private final Path horizontalGridLines = new Path();
    private final HBox legend = new HBox();
    private double plotWidth;
    private double plotHeight;
    private boolean rangeValid;

    /**
     * One shared instance, so removeListener finds what addListener added. Any change to the
     * series list, a series' data or a name rebuilds everything.
     */
    private final InvalidationListener dataListener = it -> dataChanged();

    protected MultiAxisChart(Axis<X> xAxis, Axis<Y> yAxis, Axis<Y> y2Axis) {
        this.xAxis = xAxis;
        xAxis.setSide(Side.BOTTOM);
        yAxis.setSide(Side.LEFT);
        yAxes.add(yAxis);
        getChartChildren().addAll(xAxis, yAxis);
        if (y2Axis != null) {
            y2Axis.setSide(Side.RIGHT);
            yAxes.add(y2Axis);
            getChartChildren().add(y2Axis);
        }

        verticalGridLines.getStyleClass().add("chart-vertical-grid-lines");
        horizontalGridLines.getStyleClass().add("chart-horizontal-grid-lines");
        // Only the vertical grid lines follow a visibility property.
        verticalGridLines.visibleProperty().bind(verticalGridLinesVisible);
        // The clip keeps points and bars outside the axis ranges inside the plot area.
        plotContent.setClip(plotClip);
        plotContent.setManaged(false);
        Group plot = new Group(verticalGridLines, horizontalGridLines, plotContent);
        // Unmanaged, so the chart's own layout leaves it alone; layoutChartChildren positions its
        // parts.
        plot.setManaged(false);
        getChartChildren().add(plot);

        legend.getStyleClass().add("chart-legend");
        setLegend(legend);

        // Only the list of series is watched here; dataChanged adds the per-series listeners.
        data.addListener(dataListener);
    }

    public final ObservableList<Series<X, Y>> getData() {
        return data;
    }

    private final BooleanProperty verticalGridLinesVisible = new SimpleBooleanProperty(this, "verticalGridLinesVisible", true);

    public final void setVerticalGridLinesVisible(boolean visible) {
        verticalGridLinesVisible.set(visible);
    }

    protected final Axis<X> getXAxis() {
        return xAxis;
    }

    /**
     * The Y axis a data point is drawn against; an unknown index means the first axis.
     */
    protected final Axis<Y> getYAxis(Data<X, Y> item) {
        // Only an Integer from 1 to the last axis index picks another axis. Example: extra value 1
        // with no second axis, 0, a negative number, null or a String all mean the first axis.
        return item.getExtraValue() instanceof Integer index && index > 0 && index < yAxes.size() ? yAxes.get(index) : yAxes.getFirst();
    }

    protected final ObservableList<Node> getPlotChildren() {
        return plotContent.getChildren();
    }

    protected final double getPlotWidth() {
        return plotWidth;
    }

    protected final double getPlotHeight() {
        return plotHeight;
    }

    /**
     * Follows the series and their data, rebuilds every node and asks for a new layout.
     */
    private void dataChanged() {
        // Listeners come off before they go back on, so a series that stays in data is not
        // subscribed twice.
        observedSeries.forEach(series -> {
            series.getData().removeListener(dataListener);
            series.nameProperty().removeListener(dataListener);
        });
        observedSeries.clear();
        observedSeries.addAll(data);
        observedSeries.forEach(series -> {
            series.getData().addListener(dataListener);
            series.nameProperty().addListener(dataListener);
        });

        // Every node is dropped; createSeriesNodes must create all series and data nodes anew.
        getPlotChildren().clear();
        legend.getChildren().clear();
        for (int i = 0; i < data.size(); i++) {
            Series<X, Y> series = data.get(i);
            // Same colour cycle as CrmChartView's legend, so both show matching colours.
            String colorStyle = "default-color" + (i % 8);
            createSeriesNodes(series, i, colorStyle);

            Region symbol = new Region();
            symbol.getStyleClass().addAll("chart-legend-item-symbol", colorStyle);
            Label item = new Label(series.getName(), symbol);
            item.getStyleClass().add("chart-legend-item");
            legend.getChildren().add(item);
        }
        // Makes the next layout range the axes over the new values.
        rangeValid = false;
        requestChartLayout();
    }

    /**
     * Creates the nodes of one series and its data, adding them to the plot children.
     */
    protected abstract void createSeriesNodes(Series<X, Y> series, int seriesIndex, String colorStyle);

    /**
     * Places the series and data nodes within the plot area of the current size.
     */
    protected abstract void layoutPlotChildren();

    @Override
    protected void layoutChartChildren(double top, double left, double width, double height) {
        // The axes range over the values again only after the data changed, as XYChart does: a
        // new range on every pass re-creates their tick labels each time, and an auto-ranging axis
        // given no values ranges on its own bounds, so it would widen them and ask for another
        // layout without end (it keeps its last range instead).
        if (!rangeValid) {
            rangeValid = true;
            List<X> xValues = new ArrayList<>();
            List<List<Y>> yValues = new ArrayList<>();
            yAxes.forEach(axis -> yValues.add(new ArrayList<>()));
            data.forEach(series -> series.getData().forEach(item -> {
                xValues.add(item.getXValue());
                // indexOf maps the chosen axis back to its list of values.
                yValues.get(yAxes.indexOf(getYAxis(item))).add(item.getYValue());
            }));
            if (!xValues.isEmpty()) {
                xAxis.invalidateRange(xValues);
            }
            for (int i = 0; i < yAxes.size(); i++) {
                if (!yValues.get(i).isEmpty()) {
                    yAxes.get(i).invalidateRange(yValues.get(i));
                }
            }
        }

        // Measuring a vertical value axis sets the offset its display positions count from to the
        // length it is measured at, so the Y axes are measured at the plot height they are laid
        // out at (found as XYChart finds it): their tick labels and the points then come from one
        // axis state.
        double yAxisWidth = 0;
        double y2AxisWidth = 0;
        double xAxisHeight = 0;
        // X axis height depends on the width the Y axes leave, and their widths depend on the
        // height the X axis leaves. At most five passes, stopping once the X axis height repeats.
        // The first pass measures the Y axes at the full height.
        for (int pass = 0; pass < 5; pass++) {
            plotHeight = Math.max(0, height - xAxisHeight);
            // Whole pixels, so the heights of two passes can compare equal.
            yAxisWidth = Math.ceil(yAxes.getFirst().prefWidth(plotHeight));
            y2AxisWidth = yAxes.size() > 1 ? Math.ceil(yAxes.get(1).prefWidth(plotHeight)) : 0;
            double measured = Math.ceil(xAxis.prefHeight(Math.max(0, width - yAxisWidth - y2AxisWidth)));
            if (measured == xAxisHeight) {
                break;
            }
            xAxisHeight = measured;
        }
        // Recomputed because, after all five passes, xAxisHeight changed after the last plot
        // height was taken.
        plotWidth = Math.max(0, width - yAxisWidth - y2AxisWidth);
        plotHeight = Math.max(0, height - xAxisHeight);
        double plotLeft = left + yAxisWidth;

        // X axis under the plot; the second Y axis to the right of it.
        xAxis.resizeRelocate(plotLeft, top + plotHeight, plotWidth, xAxisHeight);
        yAxes.getFirst().resizeRelocate(left, top, yAxisWidth, plotHeight);
        if (yAxes.size() > 1) {
            yAxes.get(1).resizeRelocate(plotLeft + plotWidth, top, y2AxisWidth, plotHeight);
        }
        // Laid out at once so the tick marks read below match the new sizes.
        xAxis.requestAxisLayout();
        xAxis.layout();
        yAxes.forEach(axis -> {
            axis.requestAxisLayout();
            axis.layout();
        });

        plotClip.setWidth(plotWidth);
        plotClip.setHeight(plotHeight);
        plotContent.setLayoutX(plotLeft);
        plotContent.setLayoutY(top);

        verticalGridLines.getElements().clear();
        for (Axis.TickMark<X> tick : xAxis.getTickMarks()) {
            // Tick positions count from the axis's own origin, so the plot's left edge is added.
            double x = plotLeft + tick.getPosition();
            verticalGridLines.getElements().addAll(new MoveTo(x, top), new LineTo(x, top + plotHeight));
        }
        horizontalGridLines.getElements().clear();
        // Horizontal lines follow the first Y axis's ticks only.
        for (Axis.TickMark<Y> tick : yAxes.getFirst().getTickMarks()) {
            double y = top + tick.getPosition();
            horizontalGridLines.getElements().addAll(new MoveTo(plotLeft, y), new LineTo(plotLeft + plotWidth, y));
        }

        // Last, so the display positions come from the axes just laid out.
        layoutPlotChildren();
    }

    /**
     * A named list of data points.
     */
    public static final class Series<X, Y> {

        private final StringProperty name = new SimpleStringProperty(this, "name");
        private final ObservableList<Data<X, Y>> data = FXCollections.observableArrayList();
        private Node node;

        public StringProperty nameProperty() {
            return name;
        }

        public String getName() {
            return name.get();
        }

        public void setName(String name) {
            this.name.set(name);
        }

        public ObservableList<Data<X, Y>> getData() {
            return data;
        }

        Node getNode() {
            return node;
        }

        void setNode(Node node) {
            this.node = node;
        }
    }

    /**
     * One point: X and Y value and, as extra value, the index of the Y axis it belongs to.
     */
    public static final class Data<X, Y> {

        private final X xValue;
        private final Y yValue;
        /**
         * Any object; only an Integer selects a Y axis.
         */
        private final Object extraValue;
        private Node node;

        public Data(X xValue, Y yValue) {
            this(xValue, yValue, null);
        }

        public Data(X xValue, Y yValue, Object extraValue) {
            this.xValue = xValue;
            this.yValue = yValue;
            this.extraValue = extraValue;
        }

        public X getXValue() {
            return xValue;
        }

        public Y getYValue() {
            return yValue;
        }

        public Object getExtraValue() {
            return extraValue;
        }

        public Node getNode() {
            return node;
        }

        void setNode(Node node) {
            this.node = node;
        }
    }
}
