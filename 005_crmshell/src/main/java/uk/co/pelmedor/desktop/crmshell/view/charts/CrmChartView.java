/*
 * Wraps any JavaFX Chart in a BorderPane: setting the chart property puts the chart in the centre,
 * applies a stored animation setting and rebuilds the legend from the chart's series. The legend
 * is a FlowPane of check boxes, one per series of an XYChart, whose listeners show or hide the
 * series node and its data nodes. showLegend only moves the legend into or out of the bottom slot,
 * so the legend and its check boxes are kept while it is hidden.
 */
package uk.co.pelmedor.desktop.crmshell.view.charts;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.Chart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Region;

/**
 * Shows a chart in the centre and, while showLegend is on, a legend below it whose check boxes
 * show and hide the chart's series.
 */
public class CrmChartView extends BorderPane {

    /**
     * One Legend lives for the whole view and is rebuilt for each chart.
     */
    private final Legend legend = new Legend();
    /**
     * Null until setAnimated is called; a Boolean rather than boolean so that this state can be
     * told apart from false.
     */
    private Boolean animated;

    public CrmChartView() {
        getStyleClass().add("crm-chart-view");
        // An invalidation listener; calling getChart() inside it validates the property again,
        // without which later chart changes would not fire. The legend is built from the series
        // the chart holds at this moment, so series added later get no check box until a chart is
        // set again.
        chart.addListener(it -> {
            setCenter(getChart());
            applyAnimated();
            legend.updateLegend(getChart());
        });
        showLegend.addListener(it -> setBottom(isShowLegend() ? legend : null));
        // showLegend starts true and its listener fires only on change, so the legend is placed
        // here once.
        setBottom(legend);
    }

    private final ObjectProperty<Chart> chart = new SimpleObjectProperty<>(this, "chart");

    public final ObjectProperty<Chart> chartProperty() {
        return chart;
    }

    public final Chart getChart() {
        return chart.get();
    }

    public final void setChart(Chart chart) {
        this.chart.set(chart);
    }

    /**
     * Turns the animation of the current and of later charts on or off; until called, each chart
     * keeps its own setting.
     */
    public final void setAnimated(boolean animated) {
        this.animated = animated;
        applyAnimated();
    }

    private void applyAnimated() {
        // Nothing changes while no preference is stored or no chart is shown; the chart listener
        // applies the stored value when a chart arrives.
        if (animated != null && getChart() != null) {
            getChart().setAnimated(animated);
        }
    }

    private final BooleanProperty showLegend = new SimpleBooleanProperty(this, "showLegend", true);

    public final boolean isShowLegend() {
        return showLegend.get();
    }

    public final void setShowLegend(boolean showLegend) {
        this.showLegend.set(showLegend);
    }

    public final Legend getLegend() {
        return legend;
    }

    /**
     * One check box per series of an XY chart, optionally with links to clear or select all.
     */
    public static class Legend extends FlowPane {

        private final ObservableList<CheckBox> items = FXCollections.observableArrayList();
        private final BooleanProperty showClearAndSelectAll = new SimpleBooleanProperty(this, "showClearAndSelectAll");
        private final Hyperlink clearLink = new Hyperlink("Clear");
        private final Hyperlink selectAllLink = new Hyperlink("Select all");

        public Legend() {
            getStyleClass().add("crm-chart-legend");
            // Each setSelected fires that check box's own listener, so these links show or hide
            // every series at once.
            clearLink.setOnAction(evt -> items.forEach(item -> item.setSelected(false)));
            selectAllLink.setOnAction(evt -> items.forEach(item -> item.setSelected(true)));
            showClearAndSelectAll.addListener(it -> updateChildren());
        }

        public final BooleanProperty showClearAndSelectAllProperty() {
            return showClearAndSelectAll;
        }

        public final ObservableList<CheckBox> getItems() {
            return items;
        }

        public void updateLegend(Chart chart) {
            // Old check boxes are dropped with their listeners; a chart that is not an XYChart,
            // MultiAxisChart included, leaves the legend without check boxes.
            items.clear();
            if (chart instanceof XYChart<?, ?> xyChart) {
                for (int i = 0; i < xyChart.getData().size(); i++) {
                    XYChart.Series<?, ?> series = xyChart.getData().get(i);
                    Region symbol = new Region();
                    // i % 8 reuses the eight default colour classes, so the ninth series (index 8)
                    // gets default-color0 like the first.
                    symbol.getStyleClass().addAll("chart-legend-item-symbol", "default-color" + (i % 8));
                    CheckBox checkBox = new CheckBox(series.getName());
                    checkBox.setGraphic(symbol);
                    checkBox.setSelected(true);
                    checkBox.selectedProperty().addListener(it -> {
                        // Nodes are null before the chart creates them, so only existing ones are
                        // hidden; a data node that appears later keeps its own visibility.
                        if (series.getNode() != null) {
                            series.getNode().setVisible(checkBox.isSelected());
                        }
                        series.getData().stream().filter(d -> d.getNode() != null).forEach(d -> d.getNode().setVisible(checkBox.isSelected()));
                    });
                    items.add(checkBox);
                }
            }
            updateChildren();
        }

        private void updateChildren() {
            // The links always follow the check boxes; setAll replaces every child, which is also
            // how a rebuilt list of items reaches the pane.
            getChildren().setAll(items);
            if (showClearAndSelectAll.get()) {
                getChildren().addAll(clearLink, selectAllLink);
            }
        }
    }
}
