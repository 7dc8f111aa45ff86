package uk.co.pelmedor.desktop.crmshell;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.crmshell.model.PropertyDefinition;
import uk.co.pelmedor.desktop.crmshell.model.PropertySearchItem;

/**
 * Lets the user build a property search: a list of conditions over the available properties. In
 * the GROUPED layout the conditions are listed under the category of their property, each
 * category with its own add button; FLAT lists all conditions with one add button.
 */
public class PropertySearchView extends VBox {

    public enum LayoutType {
        FLAT, GROUPED
    }

    private final ObservableList<PropertyDefinition> availableProperties = FXCollections.observableArrayList();
    private final ObservableList<PropertySearchItem> items = FXCollections.observableArrayList();
    private final ObjectProperty<LayoutType> layoutType = new SimpleObjectProperty<>(this, "layoutType", LayoutType.FLAT);

    /**
     * The row of each condition, kept while only conditions come and go so that rows keep their
     * editors; other changes build new rows.
     */
    private final Map<PropertySearchItem, PropertySearchItemView> itemViews = new IdentityHashMap<>();

    public PropertySearchView() {
        getStyleClass().add("property-search-view");
        // Each row holds the property list it was built with, so a change of properties or layout
        // drops every cached row.
        InvalidationListener rebuildListener = it -> {
            itemViews.clear();
            build();
        };
        availableProperties.addListener(rebuildListener);
        layoutType.addListener(rebuildListener);
        // A change in the condition list alone keeps the cached rows, so the other conditions keep
        // their editors and state.
        items.addListener((InvalidationListener) it -> build());
        build();
    }

    public ObservableList<PropertyDefinition> getAvailableProperties() {
        return availableProperties;
    }

    /**
     * The live conditions, read-only: later edits in the view show through.
     */
    public List<PropertySearchItem> getItemsUnmodifiable() {
        return Collections.unmodifiableList(items);
    }

    public void setLayoutType(LayoutType layoutType) {
        this.layoutType.set(layoutType);
    }

    private void build() {
        getChildren().clear();
        // Drops rows of removed conditions; the map compares by identity, so two equal conditions
        // still get separate rows.
        itemViews.keySet().removeIf(item -> !items.contains(item));
        if (layoutType.get() == LayoutType.GROUPED) {
            Map<String, ObservableList<PropertyDefinition>> categories = new LinkedHashMap<>();
            // Categories keep the order in which they first appear among the available properties,
            // and each list holds only that category's properties.
            availableProperties.forEach(property -> categories.computeIfAbsent(property.getCategory(), c -> FXCollections.observableArrayList()).add(property));
            categories.forEach((category, properties) -> {
                Label categoryLabel = new Label(category);
                categoryLabel.getStyleClass().add("category");
                getChildren().add(categoryLabel);
                // Conditions without a property, or whose category has no available property, are
                // not shown in this layout.
                items.stream()
                     .filter(item -> item.getProperty() != null && Objects.equals(item.getProperty().getCategory(), category))
                     .forEach(item -> getChildren().add(itemView(item, properties)));
                // Each category has at least one property because it was made from one, so the new
                // condition starts with the category's first property.
                getChildren().add(createAddButton(properties.getFirst()));
            });
        } else {
            items.forEach(item -> getChildren().add(itemView(item, availableProperties)));
            // Here a new condition starts without a property.
            getChildren().add(createAddButton(null));
        }
    }

    private PropertySearchItemView itemView(PropertySearchItem item, ObservableList<PropertyDefinition> properties) {
        // The remove action goes through items, whose listener rebuilds the view.
        return itemViews.computeIfAbsent(item, i -> new PropertySearchItemView(i, properties, () -> items.remove(i)));
    }

    private Button createAddButton(PropertyDefinition property) {
        Button addButton = new Button("ADD");
        addButton.getStyleClass().add("add-button");
        addButton.setOnAction(evt -> {
            PropertySearchItem item = new PropertySearchItem();
            item.setProperty(property);
            items.add(item);
        });
        return addButton;
    }
}
