/*
 * Lays out a list of PropertyItem nodes in a two-column grid, filling each row left to right, and
 * can add a full-width button below them. buildItems rebuilds all children and row constraints
 * from scratch. It runs once in the constructor, and again when the items list is replaced or
 * changes, or when the detail handler changes. The button's text and action are bound to
 * detailText and onDetailRequest, so a text change needs no rebuild. Setting or clearing the
 * handler decides whether the button appears.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import javafx.beans.DefaultProperty;
import javafx.beans.InvalidationListener;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

/**
 * FXML children placed inside this view go into the items list.
 */
@DefaultProperty("items")
public class PropertyDetailView extends GridPane {

    private final Button detailButton;

    public PropertyDetailView() {
        getStyleClass().add("property-detail-view");
        // Two equal 50% columns, so the two items in a row share the width evenly whatever their
        // content.
        final ColumnConstraints col1 = new ColumnConstraints();
        col1.setPercentWidth(50);
        col1.setHgrow(Priority.ALWAYS);

        final ColumnConstraints col2 = new ColumnConstraints();
        col2.setPercentWidth(50);
        col2.setHgrow(Priority.ALWAYS);

        getColumnConstraints().addAll(col1, col2);

        detailButton = new Button();
        detailButton.getStyleClass().add("black-button");
        detailButton.textProperty().bind(detailTextProperty());
        detailButton.onActionProperty().bind(onDetailRequestProperty());
        detailButton.setMaxWidth(Double.MAX_VALUE);

        // One listener serves both properties, so a change to either one rebuilds the whole grid.
        final InvalidationListener buildListener = observable -> buildItems();
        itemsProperty().addListener(buildListener);
        onDetailRequestProperty().addListener(buildListener);

        buildItems();
    }

    private void buildItems() {
        // Clearing first makes each rebuild start from an empty grid, so old items, the button and
        // stale row constraints never pile up.
        getChildren().clear();
        getRowConstraints().clear();

        int x = 0;
        int y = 0;

        for (final PropertyItem item : getItems()) {
            // A row constraint is added only when an item opens a new row, so there is one
            // constraint per item row and the button row gets none.
            if (x == 0) {
                /* New row */
                final RowConstraints rowCons = new RowConstraints();
                // NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so a row never shrinks below what its
                // items need.
                rowCons.setMinHeight(Double.NEGATIVE_INFINITY);
                rowCons.setVgrow(Priority.ALWAYS);
                getRowConstraints().add(rowCons);
            }
            add(item, x, y);
            x++;

            if (x == 2) {
                x = 0;
                y++;
            }
        }

        // With an odd item count the last row has one free cell, and moving down keeps the button
        // off it. For 3 items the cells are (0,0), (1,0) and (0,1); x ends at 1, y becomes 2, and
        // the button goes on row 2. For 4 items x is already 0 and y is 2. With no items the
        // button sits on row 0.
        if (x == 1) {
            /* Last col fell short */
            y++;
        }

        x = 0;

        // The button spans both columns and is added only while a handler is set.
        if (getOnDetailRequest() != null) {
            add(detailButton, x, y, 2, 1);
        }
    }

    /**
     * Starts as an empty observable list, so buildItems can iterate it before anything is added.
     */
    private final ListProperty<PropertyItem> items = new SimpleListProperty<>(this, "items", FXCollections.observableArrayList());

    public ObservableList<PropertyItem> getItems() {
        return items.get();
    }

    public ListProperty<PropertyItem> itemsProperty() {
        return items;
    }

    public void setItems(final ObservableList<PropertyItem> items) {
        this.items.set(items);
    }

    private final StringProperty detailText = new SimpleStringProperty(this, "detailText", "DETAIL");

    public final StringProperty detailTextProperty() {
        return detailText;
    }

    public final String getDetailText() {
        return detailTextProperty().get();
    }

    public final void setDetailText(final String detailText) {
        detailTextProperty().set(detailText);
    }

    private final ObjectProperty<EventHandler<ActionEvent>> onDetailRequest = new SimpleObjectProperty<>(this, "onDetailRequest");

    public final ObjectProperty<EventHandler<ActionEvent>> onDetailRequestProperty() {
        return this.onDetailRequest;
    }

    public final EventHandler<ActionEvent> getOnDetailRequest() {
        return onDetailRequestProperty().get();
    }

    public final void setOnDetailRequest(final EventHandler<ActionEvent> onDetailRequest) {
        onDetailRequestProperty().set(onDetailRequest);
    }

}
