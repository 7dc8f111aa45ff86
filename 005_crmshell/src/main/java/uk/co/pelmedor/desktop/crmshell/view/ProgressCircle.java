/*
 * A progress-circle control that holds min, max and value as properties for its skin to draw,
 * defaulting to 0, 100 and 0. No clamping or ordering is enforced, so a value outside the range,
 * or min above max, is stored exactly as given. Every accessor is final.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.skins.ProgressCircleSkin;

public class ProgressCircle extends Control {

    public ProgressCircle() {
        getStyleClass().add("progress-circle");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ProgressCircleSkin(this);
    }

    /**
     * The lower end of the range, 0.0 by default; nothing checks it against max.
     */
    private final DoubleProperty min = new SimpleDoubleProperty(this, "min", 0.0);

    public final double getMin() {
        return min.get();
    }

    public final DoubleProperty minProperty() {
        return min;
    }

    public final void setMin(double min) {
        this.min.set(min);
    }


    /**
     * The upper end of the range, 100.0 by default.
     */
    private final DoubleProperty max = new SimpleDoubleProperty(this, "max", 100.0);

    public final double getMax() {
        return max.get();
    }

    public final DoubleProperty maxProperty() {
        return max;
    }

    public final void setMax(double max) {
        this.max.set(max);
    }


    /**
     * Stored as set, even outside min to max; with the defaults, 25 is a quarter of the range.
     */
    private final DoubleProperty value = new SimpleDoubleProperty(this, "value", 0.0);

    public final double getValue() {
        return value.get();
    }

    public final DoubleProperty valueProperty() {
        return value;
    }

    public final void setValue(double value) {
        this.value.set(value);
    }

}
