/*
 * Holds the state of a ring chart as observable properties and draws nothing itself:
 * createDefaultSkin hands the control to a CircularChartSkin, which is where these properties are
 * read. Items are immutable slices kept in the items list. selectedItem, selectionVisualization
 * and centerContentType choose how the ring and its centre are shown, while lineWidth,
 * explicitTotal, converter and the value and title strings feed the display. Not every property
 * offers a getter, a setter and a property accessor; several expose only one or two of these.
 */
package uk.co.pelmedor.desktop.crmshell.view.charts;

import java.text.NumberFormat;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.paint.Color;
import javafx.util.StringConverter;

import uk.co.pelmedor.desktop.crmshell.skins.CircularChartSkin;
import uk.co.pelmedor.desktop.crmshell.util.SimpleStringConverter;

/**
 * A ring chart: one coloured slice per item, with one (SIMPLE) or two (ADVANCED) value/title pairs
 * in the centre. A selected item can dim the others or hide them.
 */
public class CircularChart extends Control {

    public enum CenterContentType {
        SIMPLE, ADVANCED
    }

    public enum SelectionVisualization {
        SHOW_OTHERS, HIDE_OTHERS
    }

    /**
     * A slice: its label, value and colour.
     *
     * @param <T> kept for callers that type their items
     */
    public static class Item<T> {

        /**
         * Final fields make an Item immutable, so a slice with another value or colour must be a
         * new Item, as placeholder() builds one.
         */
        private final String label;
        private final double value;
        private final Color color;

        public Item(String label, double value, Color color) {
            this.label = label;
            this.value = value;
            this.color = color;
        }

        public String getLabel() {
            return label;
        }

        public double getValue() {
            return value;
        }

        public Color getColor() {
            return color;
        }

        /**
         * A grey slice of the same size without a label, to keep the ring's layout while other
         * items stand out.
         */
        public Item<T> placeholder() {
            // The copy differs only in its null label and fixed grey colour, and as a new object
            // it is never identical to the item it was made from.
            return new Item<>(null, value, Color.LIGHTGRAY);
        }
    }

    public CircularChart() {
        // The style class lets stylesheets select this control as .circular-chart.
        getStyleClass().add("circular-chart");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // Control calls this only when no skin has been set, so the chart gets its look once this
        // skin is created; a skin set earlier by setSkin or CSS takes its place.
        return new CircularChartSkin(this);
    }

    /**
     * The property itself is the list, so listeners on getItems() also see a replaced or bound
     * list.
     */
    private final ListProperty<Item> items = new SimpleListProperty<>(this, "items", FXCollections.observableArrayList());

    public final ListProperty<Item> itemsProperty() {
        return items;
    }

    public final ObservableList<Item> getItems() {
        return items;
    }

    /**
     * Starts null and holds an Item by reference; nothing here checks that it is one of the items
     * in the list.
     */
    private final ObjectProperty<Item> selectedItem = new SimpleObjectProperty<>(this, "selectedItem");

    public final ObjectProperty<Item> selectedItemProperty() {
        return selectedItem;
    }

    public final Item getSelectedItem() {
        return selectedItem.get();
    }

    public final void setSelectedItem(Item selectedItem) {
        this.selectedItem.set(selectedItem);
    }

    private final ObjectProperty<SelectionVisualization> selectionVisualization = new SimpleObjectProperty<>(this, "selectionVisualization", SelectionVisualization.SHOW_OTHERS);

    public final ObjectProperty<SelectionVisualization> selectionVisualizationProperty() {
        return selectionVisualization;
    }

    public final SelectionVisualization getSelectionVisualization() {
        return selectionVisualization.get();
    }

    public final void setSelectionVisualization(SelectionVisualization selectionVisualization) {
        this.selectionVisualization.set(selectionVisualization);
    }

    /**
     * Starts as SIMPLE and has no setter here, so other code changes it through
     * centerContentTypeProperty().
     */
    private final ObjectProperty<CenterContentType> centerContentType = new SimpleObjectProperty<>(this, "centerContentType", CenterContentType.SIMPLE);

    public final ObjectProperty<CenterContentType> centerContentTypeProperty() {
        return centerContentType;
    }

    public final CenterContentType getCenterContentType() {
        return centerContentType.get();
    }

    /**
     * Defaults to 20; how the ring uses the number is left to the skin.
     */
    private final DoubleProperty lineWidth = new SimpleDoubleProperty(this, "lineWidth", 20);

    public final DoubleProperty lineWidthProperty() {
        return lineWidth;
    }

    public final double getLineWidth() {
        return lineWidth.get();
    }

    /**
     * -1 means the slices share the full circle by their values.
     */
    private final ObjectProperty<Double> explicitTotal = new SimpleObjectProperty<>(this, "explicitTotal", -1d);

    public final Double getExplicitTotal() {
        return explicitTotal.get();
    }

    /**
     * The default wraps the format method of NumberFormat.getInstance() for the default locale,
     * which in an English locale formats 1234.5 as "1,234.5".
     */
    private final ObjectProperty<StringConverter<Double>> converter = new SimpleObjectProperty<>(this, "converter", new SimpleStringConverter<>(NumberFormat.getInstance()::format));

    public final StringConverter<Double> getConverter() {
        return converter.get();
    }

    public final void setConverter(StringConverter<Double> converter) {
        this.converter.set(converter);
    }

    /**
     * value1/title1 and value2/title2 are the two centre pairs; they offer setters or property
     * accessors but no getters, so readers go through the properties.
     */
    private final StringProperty value1 = new SimpleStringProperty(this, "value1");

    public final StringProperty value1Property() {
        return value1;
    }

    public final void setValue1(String value1) {
        this.value1.set(value1);
    }

    private final StringProperty value2 = new SimpleStringProperty(this, "value2");

    public final StringProperty value2Property() {
        return value2;
    }

    public final void setValue2(String value2) {
        this.value2.set(value2);
    }

    private final StringProperty title1 = new SimpleStringProperty(this, "title1");

    public final StringProperty title1Property() {
        return title1;
    }

    public final void setTitle1(String title1) {
        this.title1.set(title1);
    }

    private final StringProperty title2 = new SimpleStringProperty(this, "title2");

    public final StringProperty title2Property() {
        return title2;
    }
}
