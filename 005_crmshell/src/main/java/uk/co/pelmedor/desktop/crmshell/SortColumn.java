/*
 * A column description with an observable name, width and width mode, read by the sort header. The
 * width mode defaults to HOMOGENOUS and can never be null. The name-and-width constructor fixes
 * the mode to FIXED, and toString yields the name for display.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.util.Objects;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A sort column.
 */
public class SortColumn {

    public enum WidthType {
        FIXED,
        PERCENTAGE,
        HOMOGENOUS,
    }

    public SortColumn() {
    }

    /**
     * The width is left at 0 and the mode stays HOMOGENOUS.
     */
    public SortColumn(String name) {
        setName(name);
    }

    public SortColumn(String name, double width) {
        setName(name);
        setWidth(width);
        setWidthType(WidthType.FIXED);
    }

    /**
     * Passing a null type throws NullPointerException from the width-mode property's set override.
     */
    public SortColumn(String name, double width, WidthType type) {
        setName(name);
        setWidth(width);
        setWidthType(type);
    }

    private final StringProperty name = new SimpleStringProperty(this, "name");

    public final StringProperty nameProperty() {
        return this.name;
    }

    public String getName() {
        return this.nameProperty().get();
    }

    public void setName(String name) {
        this.nameProperty().set(name);
    }

    private final DoubleProperty width = new SimpleDoubleProperty(this, "width");

    public final DoubleProperty widthProperty() {
        return this.width;
    }

    public double getWidth() {
        return this.widthProperty().get();
    }

    public void setWidth(double width) {
        this.widthProperty().set(width);
    }

    /**
     * The set override rejects null with NullPointerException, so getWidthType never returns null.
     * This applies both to direct property access and to setWidthType.
     */
    private final ObjectProperty<WidthType> widthType = new SimpleObjectProperty<>(this, "widthType", WidthType.HOMOGENOUS) {
        @Override
        public void set(WidthType widthType) {
            super.set(Objects.requireNonNull(widthType));
        }
    };

    public final ObjectProperty<WidthType> widthTypeProperty() {
        return widthType;
    }

    public final WidthType getWidthType() {
        return this.widthTypeProperty().get();
    }

    public final void setWidthType(WidthType widthType) {
        this.widthTypeProperty().set(widthType);
    }

    /**
     * Returns the name so list-based controls show the column name; a column with no name yields
     * null.
     */
    @Override
    public String toString() {
        return getName();
    }

}
