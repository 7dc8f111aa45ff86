/*
 * Builds one row of a property search and keeps the shared search item in step with it. Choosing a
 * property or an operator writes it into the item, clears the item's value and asks the shared
 * editor factory for a new value editor. The factory is given this row, so it can read the current
 * property and operator and store values back through setValue. The remove button only runs the
 * callback it was given.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.desktop.crmshell.model.PropertyDefinition;
import uk.co.pelmedor.desktop.crmshell.model.PropertySearchItem;
import uk.co.pelmedor.desktop.crmshell.model.SearchOperator;
import uk.co.pelmedor.desktop.crmshell.util.SimpleStringConverter;

/**
 * Edits one {@link PropertySearchItem} of a {@link PropertySearchView}: property, operator and a
 * value editor made by {@link PropertySearchEditorFactory} for that property and operator.
 */
class PropertySearchItemView extends HBox {

    /**
     * Shared by every row; each call gets the row itself, which carries the current property and
     * operator.
     */
    private static final PropertySearchEditorFactory EDITOR_FACTORY = new PropertySearchEditorFactory();

    private final PropertySearchItem item;
    /**
     * A fixed slot between the operator box and the remove button, so swapping editors never
     * reorders the row.
     */
    private final StackPane editorWrapper = new StackPane();

    PropertySearchItemView(PropertySearchItem item, ObservableList<PropertyDefinition> properties, Runnable onRemove) {
        this.item = item;
        getStyleClass().add("property-search-item-view");

        ComboBox<PropertyDefinition> propertyBox = new ComboBox<>(properties);
        propertyBox.setConverter(new SimpleStringConverter<>(PropertyDefinition::getName, null));
        propertyBox.setValue(item.getProperty());
        propertyBox.valueProperty().addListener(it -> {
            item.setProperty(propertyBox.getValue());
            // Clearing the value before building the new editor means a value entered for the old
            // choice is never searched under the new one.
            item.setValue(null);
            updateEditor();
        });

        ComboBox<SearchOperator> operatorBox = new ComboBox<>();
        operatorBox.getItems().setAll(SearchOperator.values());
        operatorBox.setValue(item.getOperator());
        operatorBox.valueProperty().addListener(it -> {
            item.setOperator(operatorBox.getValue());
            item.setValue(null);
            updateEditor();
        });

        Button removeButton = new Button(null, new FontIcon(MaterialDesign.MDI_CLOSE));
        removeButton.setOnAction(evt -> onRemove.run());

        getChildren().setAll(propertyBox, operatorBox, editorWrapper, removeButton);
        // Built only after the item already holds its starting property and operator, so the
        // factory sees the state the boxes show.
        updateEditor();
    }

    /**
     * A new property or operator needs another editor; the value of the old one no longer applies.
     */
    private void updateEditor() {
        Node editor = EDITOR_FACTORY.call(this);
        // A null editor leaves the value slot empty rather than keeping the previous editor.
        if (editor != null) {
            editorWrapper.getChildren().setAll(editor);
        } else {
            editorWrapper.getChildren().clear();
        }
    }

    PropertyDefinition getProperty() {
        return item.getProperty();
    }

    SearchOperator getOperator() {
        return item.getOperator();
    }

    void setValue(Object value) {
        // Goes straight into the shared item, so the owner sees the new value without anything
        // copying it back.
        item.setValue(value);
    }
}
