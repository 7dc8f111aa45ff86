// Stands in for com.flexganttfx.model.layout.ChartLayout: chart activities drawn as columns scaled between min and max value.
package com.flexganttfx.model.layout;

import com.flexganttfx.model.Layout;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

public class ChartLayout extends Layout {
    private final DoubleProperty minValue = new SimpleDoubleProperty(this, "minValue");
    private final DoubleProperty maxValue = new SimpleDoubleProperty(this, "maxValue", 100);
    private double padding;

    public final DoubleProperty maxValueProperty() {
        return maxValue;
    }

    public final double getMaxValue() {
        return maxValue.get();
    }

    public final void setMaxValue(double value) {
        maxValue.set(value);
    }

    public final double getMinValue() {
        return minValue.get();
    }

    public final void setMinValue(double value) {
        minValue.set(value);
    }

    public final double getPadding() {
        return padding;
    }

    public final void setPadding(double padding) {
        this.padding = padding;
    }
}
