/*
 * Gives subclasses that do the actual layout their tile sizes, inset helpers and gap properties.
 * The preferred height is whatever height the subclass last reported through setBaseHeight.
 */
package uk.co.pelmedor.desktop.shell.panes;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Insets;
import javafx.geometry.Side;
import javafx.scene.layout.Pane;

/**
 * Base of the tile panes: tiles take the size of the largest child, separated by the gaps. The
 * subclass's layout reports the height it used as base height, which becomes the preferred
 * height.
 */
public abstract class CrmTilePaneBase extends Pane {

    /**
     * Last height reported by the subclass's layout; 0 until the first report.
     */
    private double baseHeight;

    protected CrmTilePaneBase() {
        // A gap change re-runs the subclass's layout.
        hgap.addListener(it -> requestLayout());
        vgap.addListener(it -> requestLayout());
    }

    protected double computeTileWidth() {
        // Widest preferred width among managed children, or 0 when there are none; the height
        // below works the same way.
        return getManagedChildren().stream().mapToDouble(node -> node.prefWidth(-1)).max().orElse(0);
    }

    protected double computeTileHeight() {
        return getManagedChildren().stream().mapToDouble(node -> node.prefHeight(-1)).max().orElse(0);
    }

    protected double getHorInset() {
        return getInsets().getLeft() + getInsets().getRight();
    }

    protected double getVerInset() {
        return getInsets().getTop() + getInsets().getBottom();
    }

    protected double getInset(Side side) {
        Insets insets = getInsets();
        return switch (side) {
            case TOP -> insets.getTop();
            case BOTTOM -> insets.getBottom();
            case LEFT -> insets.getLeft();
            case RIGHT -> insets.getRight();
        };
    }

    protected void setBaseHeight(double height) {
        // Only a real change asks the parent for a new layout; without the check, each layout pass
        // that reports its height would request another.
        if (height != baseHeight) {
            baseHeight = height;
            requestParentLayout();
        }
    }

    @Override
    protected double computePrefHeight(double width) {
        // The width argument is ignored; the height comes from the last layout, so it can lag one
        // pass behind a width change.
        return baseHeight;
    }

    private final DoubleProperty hgap = new SimpleDoubleProperty(this, "hgap");

    public final double getHgap() {
        return hgap.get();
    }

    public final void setHgap(double value) {
        hgap.set(value);
    }

    private final DoubleProperty vgap = new SimpleDoubleProperty(this, "vgap");

    public final double getVgap() {
        return vgap.get();
    }

    public final void setVgap(double value) {
        vgap.set(value);
    }
}
