/*
 * Draws a ring chart for a CircularChart control: one round arc per item, a colored dot with a
 * value and label box in the middle of each slice's band, three circles sharing one center, and
 * value and title labels in the middle. updateChart throws away and rebuilds the per-item nodes,
 * keeping them in dataMap, whenever items, selection, selection mode or line width change.
 * layoutChildren then reads dataMap to size and place every node, so it depends on updateChart
 * having run first. In ADVANCED center mode two label boxes sit on either side of a dashed
 * diagonal line; in any other mode only box1 shows, centered.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.desktop.crmshell.view.charts.CircularChart;

public class CircularChartSkin extends SkinBase<CircularChart> {

    /**
     * Holds the nodes made for each drawn item, keyed by the item's own equals and hashCode;
     * layoutChildren places only the items found here.
     */
    private final Map<CircularChart.Item, Data> dataMap = new HashMap<>();

    final Label value1Label = new Label();
    final Label value2Label = new Label();

    final Label title1Label = new Label();
    final Label title2Label = new Label();

    /**
     * layoutChildren gives circle1 the full radius, circle2 one line width less and circle3 two
     * line widths less, so the space between neighbours marks bands of lineWidth each.
     */
    final Circle circle1 = new Circle();
    final Circle circle2 = new Circle();
    final Circle circle3 = new Circle();

    /**
     * box1 holds the main value and title; box2 holds the second value and title, which only show
     * in ADVANCED mode.
     */
    final VBox box1 = new VBox();
    final VBox box2 = new VBox();

    final Line separator = new Line();

    public CircularChartSkin(CircularChart chart) {
        super(chart);

        value1Label.textProperty().bind(chart.value1Property());
        value2Label.textProperty().bind(chart.value2Property());

        title1Label.textProperty().bind(chart.title1Property());
        title2Label.textProperty().bind(chart.title2Property());

        value1Label.getStyleClass().add("value1-label");
        value2Label.getStyleClass().add("value2-label");

        title1Label.getStyleClass().add("title1-label");
        title2Label.getStyleClass().add("title2-label");

        // The first title takes space only when it has text; the second title, the second value
        // and the separator show and take space only in ADVANCED mode.
        title1Label.visibleProperty().bind(title1Label.textProperty().isNotEmpty());
        title1Label.managedProperty().bind(title1Label.textProperty().isNotEmpty());

        title2Label.visibleProperty().bind(chart.centerContentTypeProperty().isEqualTo(CircularChart.CenterContentType.ADVANCED));
        title2Label.managedProperty().bind(chart.centerContentTypeProperty().isEqualTo(CircularChart.CenterContentType.ADVANCED));

        value2Label.visibleProperty().bind(chart.centerContentTypeProperty().isEqualTo(CircularChart.CenterContentType.ADVANCED));
        value2Label.managedProperty().bind(chart.centerContentTypeProperty().isEqualTo(CircularChart.CenterContentType.ADVANCED));

        separator.visibleProperty().bind(chart.centerContentTypeProperty().isEqualTo(CircularChart.CenterContentType.ADVANCED));
        separator.managedProperty().bind(chart.centerContentTypeProperty().isEqualTo(CircularChart.CenterContentType.ADVANCED));

        circle1.getStyleClass().add("circle1");
        circle2.getStyleClass().add("circle2");
        circle3.getStyleClass().add("circle3");

        box1.getStyleClass().add("box");
        box2.getStyleClass().add("box");

        // In ADVANCED mode box1's content aligns bottom right, toward the middle where
        // layoutChildren puts its lower right corner; otherwise it is centered.
        ObjectBinding<Pos> alignmentBinding = Bindings.createObjectBinding(() -> {
            return chart.getCenterContentType().equals(CircularChart.CenterContentType.ADVANCED) ? Pos.BOTTOM_RIGHT : Pos.CENTER;
        }, chart.centerContentTypeProperty());

        box1.alignmentProperty().bind(alignmentBinding);
        box2.setAlignment(Pos.TOP_RIGHT);

        separator.getStyleClass().add("dashed-line");

        // Unmanaged, so the parent's own layout pass leaves them alone and only layoutChildren
        // sizes and places them.
        box1.setManaged(false);
        box2.setManaged(false);
        circle1.setManaged(false);
        circle2.setManaged(false);
        circle3.setManaged(false);

        box1.getChildren().setAll(value1Label, title1Label);
        box2.getChildren().setAll(value2Label, title2Label);

        box1.setFillWidth(true);
        box2.setFillWidth(true);

        // Child order sets painting order, later children drawing over earlier ones; updateChart
        // reorders them after adding item nodes.
        getChildren().addAll(circle1,circle2, circle3, box1,box2,separator);

        // A change to any of these four properties rebuilds every item's nodes; changes of center
        // content type reach the view through the bindings above instead.
        InvalidationListener updateListener = it -> updateChart();

        chart.selectionVisualizationProperty().addListener(updateListener);
        chart.getItems().addListener(updateListener);
        chart.selectedItemProperty().addListener(updateListener);
        chart.lineWidthProperty().addListener(updateListener);

        // Builds the first set of item nodes so the chart has content before its first layout
        // pass.
        updateChart();
    }

    /**
     * Groups the three nodes drawn for one item so they can be removed together and looked up in
     * layoutChildren.
     */
    class Data {

        Arc arc;
        HBox box;
        Circle circle;
    }

    /**
     * Item nodes are rebuilt from scratch, not updated: the old arcs, dots and boxes leave both
     * the children and the map before new ones are made. With a selected item in HIDE_OTHERS mode
     * only that item gets nodes; otherwise every item does.
     */
    private void updateChart() {
        ObservableList<CircularChart.Item> entries = getSkinnable().getItems();

        dataMap.values().forEach(data -> getChildren().removeAll(data.arc, data.circle, data.box));
        dataMap.clear();

        if(getSkinnable().getSelectedItem() != null && getSkinnable().getSelectionVisualization().equals(CircularChart.SelectionVisualization.HIDE_OTHERS)) {
            createData(getSkinnable().getSelectedItem());
        } else {
            entries.forEach(this::createData);
        }

        // The new arcs were appended last, so the inner circles are lifted above them, then the
        // center boxes and separator, and last each item's box and dot, which end up on top of
        // everything.
        circle2.toFront();
        circle3.toFront();

        box1.toFront();
        box2.toFront();
        separator.toFront();

        dataMap.values().forEach(data -> {
            data.box.toFront();
            data.circle.toFront();
        });


        // The new nodes have no position or size yet, so a layout pass is requested to place them.
        getSkinnable().requestLayout();
    }

    /**
     * Adds one item's arc, dot and box to the children and records them in dataMap; arc geometry,
     * positions and dot color are set later in layoutChildren. The value text comes from the
     * chart's converter, the label text from the item.
     */
    private void createData(CircularChart.Item item) {
        Arc arc = new Arc();
        arc.setType(ArcType.ROUND);
        arc.setFill(item.getColor());
        arc.setManaged(false);
        arc.getStyleClass().add("item-arc");
        getChildren().add(arc);

        Circle circle = new Circle();
        circle.getStyleClass().add("item-dot");
        circle.setRadius(5d);
        getChildren().add(circle);

        Label label = new Label(item.getLabel());
        label.getStyleClass().add("item-label");

        Label valueLabel = new Label(getSkinnable().getConverter().toString(item.getValue()));
        valueLabel.getStyleClass().add("value-label");

        HBox itemBox = new HBox(5d,valueLabel,label);
        itemBox.setAlignment(Pos.BASELINE_LEFT);
        itemBox.getStyleClass().add("item-box");
        getChildren().add(itemBox);

        Data data = new Data();
        data.arc = arc;
        data.box = itemBox;
        data.circle = circle;

        dataMap.put(item, data);
    }

    @Override
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
        // The radius fits the shorter side, e.g. a 400 by 300 area gives radius 150 around
        // (contentX + 200, contentY + 150).
        final double radius = Math.min(contentWidth, contentHeight) / 2;
        double mx = contentX + contentWidth / 2;
        double my = contentY + contentHeight / 2;

        circle1.setCenterX(mx);
        circle1.setCenterY(my);
        circle2.setCenterX(mx);
        circle2.setCenterY(my);
        circle3.setCenterX(mx);
        circle3.setCenterY(my);

        final double lineWidth = getSkinnable().getLineWidth();
        circle1.setRadius(radius);
        circle2.setRadius(radius - lineWidth);
        circle3.setRadius(radius - (lineWidth * 2));

        // angle is the arc start in JavaFX degrees, counterclockwise from three o'clock, so 90 is
        // the top; labelAngle is the clockwise distance from the top, used to place labels.
        double angle = 90;
        double labelAngle = 0;

        // An explicit total of -1 means the sum of all item values; any other total is used as
        // given, so with a total of 200 and values summing to 100 the slices fill half the circle.
        Double total = getSkinnable().getExplicitTotal();
        if(total == -1) {
            total = getSkinnable().getItems().stream().mapToDouble(item -> item.getValue()).sum();
        }

        for (CircularChart.Item item : getSkinnable().getItems()) {
            // Negative so slices run clockwise. With values 30 and 10 and total 40, the first arc
            // starts at 90 with length -270 and the second starts at -180 with length -90.
            double entryAngle = -(360 * (item.getValue() / total));

            // Items missing from the map, as under HIDE_OTHERS, are not drawn, but the angles
            // below still advance, so a shown slice keeps its place in the circle.
            if(dataMap.containsKey(item)) {
                Arc arc = dataMap.get(item).arc;
                arc.setCenterX(mx);
                arc.setCenterY(my);
                arc.setRadiusX(radius);
                arc.setRadiusY(radius);
                arc.setStartAngle(angle);
                arc.setLength(entryAngle);
                arc.resize(contentWidth, contentHeight);
                arc.setOpacity(1);

                HBox box = dataMap.get(item).box;

                // Slice midpoint in radians, clockwise from the top; x and y are measured at
                // radius minus half the line width, the middle of the outer band. For the first
                // slice above, theta is 135 degrees, so x is about +0.71 and y about -0.71 times
                // that distance, putting the dot lower right; y is subtracted because screen y
                // grows downward.
                double theta = ((labelAngle + Math.abs(entryAngle / 2)) * Math.PI) / 180;
                double x = (radius - (lineWidth / 2)) * Math.sin(theta);
                double y = (radius - (lineWidth / 2)) * Math.cos(theta);

                // The box's top left corner sits on the dot's center.
                box.resizeRelocate((contentX +(contentWidth / 2)) + x,  (contentY +(contentHeight / 2)) - y,
                        box.prefWidth(-1), box.prefHeight(-1));

                Circle dot = dataMap.get(item).circle;
                dot.setCenterX((contentX +(contentWidth / 2)) + x);
                dot.setCenterY((contentY +(contentHeight / 2)) - y);
                // The binding lists no dependencies, so it holds the color read when it is
                // created; a new binding is made on each layout pass.
                dot.fillProperty().bind(Bindings.createObjectBinding(() -> item.getColor()));

                // Items with a blank label show neither box nor dot.
                box.setVisible(StringUtils.isNotBlank(item.getLabel()));

                dot.setVisible(StringUtils.isNotBlank(item.getLabel()));

                // While an item is selected, every other drawn item fades to 0.6 opacity and loses
                // its box and dot.
                if(getSkinnable().getSelectedItem() != null && item != getSkinnable().getSelectedItem()) {
                    arc.setOpacity(0.6);
                    box.setVisible(false);
                    dot.setVisible(false);
                }
            }

            // increment the angle for the next slice
            angle += entryAngle;
            labelAngle += Math.abs(entryAngle);
        }

        // The middle used for the center boxes is half the content width and height, measured
        // without contentX and contentY.
        mx = contentWidth / 2;
        my = contentHeight / 2;

        double pw = box1.prefWidth(-1);
        double ph = box1.prefHeight(-1);

        if(getSkinnable().getCenterContentType().equals(CircularChart.CenterContentType.ADVANCED)) {
            // box1's lower right corner sits 25 px left of the middle at the middle's height;
            // box2's top left corner sits 25 px right of it.
            box1.resizeRelocate(mx - pw - 25, my - ph, pw, ph);

            pw = box2.prefWidth(-1);
            ph = box2.prefHeight(-1);

            box2.resizeRelocate(mx + 25, my, pw, ph);

            // The separator runs from (2/3 width, 1/3 height) to (1/3 width, 2/3 height); a 300 by
            // 300 area gives (200, 100) to (100, 200), a diagonal through the middle between the
            // two boxes.
            double x1 = contentWidth - (contentWidth / 3);
            double y1 = contentHeight / 3;

            double x2 = contentWidth / 3;
            double y2 = contentHeight - (contentHeight / 3);

            separator.setStartX(x1);
            separator.setStartY(y1);
            separator.setEndX(x2);
            separator.setEndY(y2);
        } else {
            // Any other mode centers box1 on the middle.
            box1.resizeRelocate(mx - (pw / 2), my - (ph / 2), pw, ph);
        }
    }
}
