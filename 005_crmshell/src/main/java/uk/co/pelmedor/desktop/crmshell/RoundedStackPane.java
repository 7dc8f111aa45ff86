/*
 * Lays its content out inside an inner stack pane, clips the whole pane to a rounded rectangle,
 * and draws a separately styled rounded border on top. The clip follows the pane's size and the
 * arcSize property. The border rectangle is unmanaged, so it is placed by hand from the insets and
 * its own stroke width. Content goes through the nodes list rather than getChildren, which the
 * constructor fixes to the inner pane and the border.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * Children declared in FXML go into the nodes list, not the pane's own children.
 */
@DefaultProperty("nodes")
public class RoundedStackPane extends StackPane {

    public RoundedStackPane() {
        getStyleClass().add("rounded-stack-pane");

        StackPane stackpane = new StackPane();
        // The inner pane's children mirror the nodes list, so adding to or removing from getNodes
        // changes what is shown.
        Bindings.bindContent(stackpane.getChildren(), nodesProperty());

        Rectangle rect = new Rectangle();
        rect.setFill(Color.ORANGE);
        // Arc width and height both follow arcSize, which defaults to 16, so the clip's corners
        // round equally in both directions.
        rect.arcWidthProperty().bind(arcSizeProperty());
        rect.arcHeightProperty().bind(arcSizeProperty());
        rect.widthProperty().bind(widthProperty());
        rect.heightProperty().bind(heightProperty());

        setClip(rect);

        Rectangle border = new Rectangle();
        border.getStyleClass().add("rounded-border");
        border.setMouseTransparent(true);
        border.setManaged(false);
        // Shifting by half the stroke width keeps the centred stroke inside the insets. For
        // example, with left and right insets of 10, stroke width 2 and pane width 200, layoutX is
        // 11 and width is 178, so the stroke covers 10 to 190.
        border.layoutXProperty().bind(Bindings.createDoubleBinding(() -> getInsets().getLeft() + border.getStrokeWidth() / 2, widthProperty(), insetsProperty()));
        border.layoutYProperty().bind(Bindings.createDoubleBinding(() -> getInsets().getTop() + border.getStrokeWidth() / 2, heightProperty(), insetsProperty()));
        // These bindings list only size and insets as dependencies, so they are recomputed when
        // those change.
        border.widthProperty().bind(Bindings.createDoubleBinding(() -> getWidth() - getInsets().getLeft() - getInsets().getRight() - border.getStrokeWidth(), widthProperty(), insetsProperty()));
        border.heightProperty().bind(Bindings.createDoubleBinding(() -> getHeight() - getInsets().getTop() - getInsets().getBottom() - border.getStrokeWidth(), heightProperty(), insetsProperty()));

        // The border is added after the inner pane, so it is drawn over the content.
        getChildren().setAll(stackpane, border);
    }

    public RoundedStackPane(Node... nodes) {
        // The default constructor runs first so the content binding exists before the nodes are
        // set.
        this();
        getNodes().setAll(nodes);
    }

    private final DoubleProperty arcSize = new SimpleDoubleProperty(this, "arcSize", 16);

    public final double getArcSize() {
        return arcSize.get();
    }

    public final void setArcSize(double arcSize) {
        this.arcSize.set(arcSize);
    }

    public final DoubleProperty arcSizeProperty() {
        return arcSize;
    }

    private final ListProperty<Node> nodes = new SimpleListProperty<>(FXCollections.observableArrayList());

    public final ObservableList<Node> getNodes() {
        return nodes.get();
    }

    public final ListProperty<Node> nodesProperty() {
        return nodes;
    }

    public final void setNodes(ObservableList<Node> nodes) {
        this.nodes.set(nodes);
    }

}
