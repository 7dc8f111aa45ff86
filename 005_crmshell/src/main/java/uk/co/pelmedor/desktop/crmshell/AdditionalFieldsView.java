/*
 * Shows a list of key/value pairs in a two-column grid table inside a section pane, with optional
 * add, edit and delete callbacks. The table's items are bound to the additionalFields list
 * property, so changing that list, or replacing it, updates the table. load() clears the list and
 * refills it from a map, skipping entries with null values. Each value cell shows its text and
 * hover-only action buttons. The edit and delete buttons appear only when their callback is set.
 * The pane is expanded while there are fields or while any of the three callbacks is set.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.gridtable.GridTableCell;
import com.dlsc.gemsfx.gridtable.GridTableColumn;
import com.dlsc.gemsfx.gridtable.GridTablePropertyValueFactory;
import com.dlsc.gemsfx.gridtable.GridTableView;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class AdditionalFieldsView extends SectionPane {

    /**
     * Additional fields
     */
    private final ListProperty<AdditionalField> additionalFields =
            new SimpleListProperty<>(FXCollections.observableArrayList());

    /**
     * Returns the list that is current now; after setAdditionalFields swaps in another list, a
     * reference taken earlier no longer feeds the table.
     */
    public ObservableList<AdditionalField> getAdditionalFields() {
        return additionalFields.get();
    }

    public ListProperty<AdditionalField> additionalFieldsProperty() {
        return additionalFields;
    }

    /**
     * Replacing the list re-points the table too, because the table's items property is bound to
     * this property.
     */
    public void setAdditionalFields(ObservableList<AdditionalField> additionalFields) {
        this.additionalFields.set(additionalFields);
    }

    /**
     * "Add Field" action
     */
    private final ObjectProperty<Runnable> onAdd =
            new SimpleObjectProperty<>(this, "onAdd");

    /**
     * Null means there is no add action, and both the footer button and the expand rule test for
     * null.
     */
    public Runnable getOnAdd() {
        return onAdd.get();
    }

    public ObjectProperty<Runnable> onAddProperty() {
        return onAdd;
    }

    public void setOnAdd(Runnable onAdd) {
        this.onAdd.set(onAdd);
    }

    /**
     * Receives the row's field when a value cell's edit button is pressed; while this is null that
     * button stays hidden and unmanaged.
     */
    private final ObjectProperty<Consumer<AdditionalField>> onEdit =
            new SimpleObjectProperty<>(this, "onEdit");

    public Consumer<AdditionalField> getOnEdit() {
        return onEdit.get();
    }

    public ObjectProperty<Consumer<AdditionalField>> onEditProperty() {
        return onEdit;
    }

    public void setOnEdit(Consumer<AdditionalField> onEdit) {
        this.onEdit.set(onEdit);
    }

    /**
     * Receives the row's field when a value cell's delete button is pressed; while this is null
     * that button is hidden.
     */
    private final ObjectProperty<Consumer<AdditionalField>>
            onDelete = new SimpleObjectProperty<>(this, "onDelete");

    public Consumer<AdditionalField> getOnDelete() {
        return onDelete.get();
    }

    public ObjectProperty<Consumer<AdditionalField>> onDeleteProperty() {
        return onDelete;
    }

    public void setOnDelete(Consumer<AdditionalField> onDelete) {
        this.onDelete.set(onDelete);
    }

    public AdditionalFieldsView() {
        getStyleClass().add("additional-fields-view");
        setTitle("Additional Fields");
        setSubtitle("A list of arbitrary fields and their values.");
        setPlaceholder("No entries.");

        GridTableView<AdditionalField> tableView = new GridTableView<>();
        tableView.setMinNumberOfRows(6);
        // The items are bound rather than copied, so adding to or removing from additionalFields
        // shows up in the table directly.
        tableView.itemsProperty().bind(additionalFieldsProperty());
        tableView.setPlaceholder(new DesertView("No fields found."));

        var keyColumn = new GridTableColumn<AdditionalField, String>("Field");
        keyColumn.setCellValueFactory(
                new GridTablePropertyValueFactory<>("key"));
        // In JavaFX, Double.NEGATIVE_INFINITY is the USE_PREF_SIZE sentinel, so setting it as both
        // the max and the min width pins the key column to its preferred width.
        keyColumn.setMaxWidth(Double.NEGATIVE_INFINITY);
        keyColumn.setMinWidth(Double.NEGATIVE_INFINITY);

        var valueColumn = new GridTableColumn<AdditionalField, String>("Value");
        valueColumn.setCellValueFactory(
                new GridTablePropertyValueFactory<>("value"));

        // Value cells draw their text through their own label next to a row of action buttons
        // rather than as plain cell text.
        valueColumn.setCellFactory(column -> new GridTableCell<AdditionalField, String>()
        {
            private final Label label = new Label();

            {
                getStyleClass().add("action-cell");

                FontIcon copyIcon = new FontIcon(CrmIcon.COPY);
                setGraphic(copyIcon);

                // This is true only while the pointer is over this cell and the cell belongs to a
                // row with an item, so empty filler rows never show buttons.
                var showButtons = hoverProperty().and(rowItemProperty().isNotNull());

                var copyButton = new Button();
                copyButton.setGraphic(copyIcon);
                copyButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                copyButton.setTooltip(new Tooltip("Copy field value to clipboard."));
                copyButton.visibleProperty().bind(showButtons);
                // Binding managed as well as visible means hidden buttons take no room in the box,
                // so the label can widen into that space.
                copyButton.managedProperty().bind(showButtons);
                // Copies this cell's value string, not the field's key.
                copyButton.setOnAction(evt -> UIUtil.copyToClipboard(copyButton, getItem()));

                var editFieldButton = new Button();
                editFieldButton.setGraphic(new FontIcon(CrmIcon.EDIT));
                editFieldButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                editFieldButton.visibleProperty().bind(onEditProperty().isNotNull().and(showButtons));
                editFieldButton.managedProperty().bind(onEditProperty().isNotNull().and(showButtons));
                // Passes the whole row item, so the handler gets both the key and the value.
                editFieldButton.setOnAction(evt -> getOnEdit().accept(getRowItem()));

                var addFieldButton = new Button();
                addFieldButton.setGraphic(new FontIcon(CrmIcon.PLUS_CIRCLE));
                addFieldButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                addFieldButton.visibleProperty().bind(onAddProperty().isNotNull().and(showButtons));
                addFieldButton.managedProperty().bind(onAddProperty().isNotNull().and(showButtons));
                addFieldButton.setOnAction(evt -> getOnAdd().run());

                var deleteFieldButton = new Button();
                deleteFieldButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                deleteFieldButton.setGraphic(new FontIcon(CrmIcon.TRASHCAN));
                deleteFieldButton.visibleProperty().bind(onDeleteProperty().isNotNull().and(showButtons));
                deleteFieldButton.managedProperty().bind(onDeleteProperty().isNotNull().and(showButtons));
                deleteFieldButton.setOnAction(evt -> getOnDelete().accept(getRowItem()));

                label.setMaxWidth(Double.MAX_VALUE);
                // With an unbounded max width and ALWAYS grow, the label takes all leftover width
                // and pushes the buttons to the right edge.
                HBox.setHgrow(label, Priority.ALWAYS);

                // From left to right the box holds the label, then delete, copy and edit.
                HBox buttonBox = new HBox(label, deleteFieldButton, copyButton, editFieldButton);
                buttonBox.setAlignment(Pos.CENTER_RIGHT);
                buttonBox.getStyleClass().add("actions-box");

                setGraphic(buttonBox);
                // GRAPHIC_ONLY stops the cell's own text from being drawn, so the value appears
                // once, in the label.
                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            }

            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                // A null item, as in an empty or reused row, clears the label instead of leaving
                // the text of an earlier row.
                label.setText(Objects.requireNonNullElse(item, ""));
            }
        });

        tableView.getColumns().setAll(keyColumn, valueColumn);

        VBox.setVgrow(tableView, Priority.ALWAYS);
        getNodes().add(tableView);

        Button addFieldButton = new Button("Add Field");
        addFieldButton.getStyleClass().add("white-button");
        // The footer button is shown, and takes up space, only while onAdd is set.
        addFieldButton.visibleProperty().bind(onAddProperty().isNotNull());
        addFieldButton.managedProperty().bind(onAddProperty().isNotNull());
        addFieldButton.setOnAction(evt -> getOnAdd().run());
        addFieldButton.setMaxWidth(Double.MAX_VALUE);
        setFooter(addFieldButton);

        // For example, a read-only pane with no fields and no callbacks collapses, while a pane
        // with onAdd set stays expanded even when empty. Because the property is bound, calling
        // setExpanded directly would throw.
        expandedProperty().bind(additionalFields
                .emptyProperty().not()
                .or(onAddProperty().isNotNull())
                .or(onEditProperty().isNotNull())
                .or(onDeleteProperty().isNotNull()));
    }

    /**
     * Load additional properties into the table view.
     *
     * @param additionalProperties additional properties
     */
    public void load(Map<String, Object> additionalProperties) {
        // Clearing first makes a second load replace the rows instead of adding to them; a null
        // map leaves the table empty.
        getAdditionalFields().clear();
        if (additionalProperties != null) {
            // Rows follow the map's key iteration order; for example, {"a"=1, "b"=null} yields a
            // single row with key "a" and value "1".
            additionalProperties.keySet().forEach(key -> {
                Object value = additionalProperties.get(key);
                if (value != null) {
                    getAdditionalFields().add(new AdditionalField(key, value.toString()));
                }
            });
        }
    }

    /**
     * Field name and value tuple.
     */
    public static class AdditionalField {
        private String key;
        private String value;

        /**
         * load() creates one of these for each map entry whose value is not null, using that
         * value's toString().
         */
        public AdditionalField(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
