/*
 * Shows a horizontal row of DailyWeatherCell toggles, one for each DailyWeather in items, and
 * keeps selectedItem in step with the cells in both directions. Any change to the items list or to
 * its contents rebuilds every cell through updateView, which carries over the previous selection
 * by object identity. Clicking a cell selects it in the shared ToggleGroup, and the group's
 * listener then writes that cell's DailyWeather into selectedItem. Setting selectedItem from
 * outside instead marks whichever cell holds that same instance.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.weather;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import uk.co.pelmedor.desktop.ui.module.marketdata.model.DailyWeather;

public class DailyWeatherBox extends HBox {

    private final ToggleGroup group;
    private final ListProperty<DailyWeather> items;
    private final ObjectProperty<DailyWeather> selectedItem;

    public DailyWeatherBox() {
        this.group = new ToggleGroup();
        this.items = new SimpleListProperty<>(this, "items", FXCollections.observableArrayList());
        this.selectedItem = new SimpleObjectProperty<>(this, "selectedItem");

        getStyleClass().add("daily-weather-box");

        // Invalidation also fires for edits to the wrapped list, not only when the list is
        // replaced, so adding one item rebuilds all cells.
        itemsProperty().addListener((InvalidationListener) it -> updateView());

        selectedItemProperty().addListener((InvalidationListener) observable -> {
            getChildren().forEach(node -> {
                if (node instanceof DailyWeatherCell cell) {
                    // Comparison is by reference, so an equal but distinct DailyWeather instance
                    // selects no cell.
                    cell.setSelected(cell.getDailyWeather() == getSelectedItem());
                }
            });
        });

        group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                setSelectedItem(null);
            } else {
                setSelectedItem(((DailyWeatherCell) newValue).getDailyWeather());
            }
        });
    }

    private void updateView() {
        // Read before the toggles are cleared so the rebuilt cells can restore the previous
        // selection.
        DailyWeather selected = getSelectedItem();
        group.getToggles().clear();
        getChildren().clear();

        getItems().forEach(dailyWeather -> {
            DailyWeatherCell cell = new DailyWeatherCell();
            cell.setDailyWeather(dailyWeather);
            // The group is set before setSelected, so a cell marked selected also becomes the
            // group's selected toggle, and the group's listener writes the same item back into
            // selectedItem.
            cell.setToggleGroup(group);
            cell.setSelected(dailyWeather == selected);

            // Together with the cell's unbounded max width, this shares spare width among all the
            // cells.
            HBox.setHgrow(cell, Priority.ALWAYS);

            getChildren().add(cell);
        });
    }

    public final ListProperty<DailyWeather> itemsProperty() {
        return items;
    }

    public final ObservableList<DailyWeather> getItems() {
        return items.get();
    }

    public final void setItems(ObservableList<DailyWeather> items) {
        this.items.set(items);
    }

    public DailyWeather getSelectedItem() {
        return selectedItem.get();
    }

    public ObjectProperty<DailyWeather> selectedItemProperty() {
        return selectedItem;
    }

    public void setSelectedItem(DailyWeather selectedItem) {
        this.selectedItem.set(selectedItem);
    }
}
