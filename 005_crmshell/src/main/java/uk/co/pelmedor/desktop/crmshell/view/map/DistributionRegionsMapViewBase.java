package uk.co.pelmedor.desktop.crmshell.view.map;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;

/**
 * Base of the controls that show a map image of one distribution region, scaled to fit the given
 * width and height.
 *
 * @param <T> the region type
 */
public abstract class DistributionRegionsMapViewBase<T> extends Control {

    /**
     * Style class for styling all map views from CSS.
     */
    protected DistributionRegionsMapViewBase() {
        getStyleClass().add("distribution-regions-map-view");
    }

    /**
     * Null until a region is set.
     */
    private final ObjectProperty<T> region = new SimpleObjectProperty<>(this, "region");

    public final ObjectProperty<T> regionProperty() {
        return region;
    }

    public final T getRegion() {
        return region.get();
    }

    public final void setRegion(T region) {
        this.region.set(region);
    }

    /**
     * Both fit properties start at 0 and have only property accessors.
     */
    private final DoubleProperty fitWidth = new SimpleDoubleProperty(this, "fitWidth");

    public final DoubleProperty fitWidthProperty() {
        return fitWidth;
    }

    private final DoubleProperty fitHeight = new SimpleDoubleProperty(this, "fitHeight");

    public final DoubleProperty fitHeightProperty() {
        return fitHeight;
    }
}
