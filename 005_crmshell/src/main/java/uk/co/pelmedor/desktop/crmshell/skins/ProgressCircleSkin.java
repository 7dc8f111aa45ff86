/*
 * Draws a ring-style progress indicator from two unmanaged arcs centered in the control: a full
 * background circle, and an open arc that starts at the top and sweeps clockwise by the value's
 * share between min and max. Both radii are bound to a third of the smaller control dimension.
 * Changes to value, min or max recompute the sweep.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.scene.control.SkinBase;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;

import uk.co.pelmedor.desktop.crmshell.view.ProgressCircle;

public class ProgressCircleSkin extends SkinBase<ProgressCircle> {

    private final Arc backgroundArc;
    private final Arc progressArc;

    public ProgressCircleSkin(ProgressCircle circle) {
        super(circle);

        // Default preferred size; at 64x64 the bound radius is 64/3, about 21.3.
        circle.setPrefSize(64.0, 64.0);

        backgroundArc = new Arc();
        backgroundArc.setManaged(false);
        backgroundArc.radiusXProperty().bind(Bindings.min(circle.widthProperty().divide(3), circle.heightProperty().divide(3)));
        backgroundArc.radiusYProperty().bind(Bindings.min(circle.widthProperty().divide(3), circle.heightProperty().divide(3)));
        backgroundArc.setStartAngle(0);
        backgroundArc.setLength(360);
        backgroundArc.setType(ArcType.CHORD);
        backgroundArc.getStyleClass().add("background-circle");

        progressArc = new Arc();
        progressArc.setManaged(false);
        progressArc.radiusXProperty().bind(Bindings.min(circle.widthProperty().divide(3), circle.heightProperty().divide(3)));
        progressArc.radiusYProperty().bind(Bindings.min(circle.widthProperty().divide(3), circle.heightProperty().divide(3)));
        // 90 degrees is the top of the circle, since JavaFX measures arc angles counter-clockwise
        // from the positive x axis.
        progressArc.setStartAngle(90);
        progressArc.setLength(360);
        progressArc.setType(ArcType.OPEN);
        progressArc.getStyleClass().add("foreground-circle");

        getChildren().addAll(backgroundArc, progressArc);

        InvalidationListener updateCircleListener = it -> updateCircle();

        circle.valueProperty().addListener(updateCircleListener);
        circle.minProperty().addListener(updateCircleListener);
        circle.maxProperty().addListener(updateCircleListener);

        // Run once so the arc matches the values already set before any listener fires.
        updateCircle();
    }

    private void updateCircle() {
        ProgressCircle progressCircle = getSkinnable();
        // Normalises the value against min and max, and a negative length sweeps clockwise: min 0,
        // max 100 and value 25 give 0.25 and a length of -90, a quarter turn from the top.
        double progress = (progressCircle.getValue() - progressCircle.getMin()) / (progressCircle.getMax() - progressCircle.getMin());
        progressArc.setLength(-360 * progress);
    }

    @Override
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
        // The arcs are unmanaged, so they are centered by hand on the middle of the content area.
        double x = contentX + contentWidth / 2;
        double y = contentY + contentHeight / 2;

        backgroundArc.setCenterX(x);
        backgroundArc.setCenterY(y);
        progressArc.setCenterX(x);
        progressArc.setCenterY(y);

        backgroundArc.resize(contentWidth, contentHeight);
        progressArc.resize(contentWidth, contentHeight);
    }
}
