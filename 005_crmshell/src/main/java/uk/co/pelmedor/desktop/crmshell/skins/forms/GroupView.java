package uk.co.pelmedor.desktop.crmshell.skins.forms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.model.form.ComponentField;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.skins.GsonHelper;

/**
 * Lays out the given fields in a grid whose column count comes from the section, reflowing
 * whenever a field's visibility changes.
 */
public class GroupView extends VBox {
    private final SectionView sectionView;
    private final ComponentFieldView componentFieldView;
    /**
     * Filled in createField so toJson can encode each component field through the view that built
     * it.
     */
    private final Map<ComponentField, ComponentFieldView> componentFieldViewMap = new HashMap<>();

    public List<Field<?, ?>> getFieldList() {
        return fieldList;
    }

    private final List<Field<?, ?>> fieldList;

    // the index of the row in which to place the next component
    private int rowIndex;
    // the number of columns in the grid
    private final int columnCount;
    // the index of the column in which to place the next component
    private int columnIndex;

    private final List<Node> gridPaneChildren = new ArrayList<>();
    private final GridPane gridPane = new GridPane();

    public GroupView(PageView pageView, SectionView sectionView, List<Field<?, ?>> fields) {
        // A plain section group, not nested in a component field, so no component label is shown
        // and labels use the "field-label" class.
        this(pageView, sectionView, fields, null);
    }

    public GroupView(
            PageView pageView, SectionView sectionView,
            List<Field<?, ?>> fields, ComponentFieldView componentFieldView) {
        this.sectionView = Objects.requireNonNull(sectionView);
        this.componentFieldView = componentFieldView;
        this.fieldList = fields;

        setFillWidth(true);
        getStyleClass().add("content");

        // Get the column count
        var section = sectionView.getSection();
        // Read once; a section with zero columns never wraps, so updateLayout keeps every visible
        // field in row 0.
        columnCount = section.getColumnCount();

        // Grow the inner VBox as much as we can horizontally
        setMaxWidth(Double.MAX_VALUE);

        // If there are multiple fields we add a label for the aggregated component
        if (componentFieldView != null &&
                componentFieldView.getComponentField().getFields().size() > 1) {
            // With a single child field its own label is enough, so the component label is shown
            // only for two or more.
            Label componentLabel = new Label(componentFieldView.getComponentField().getLabel());
            componentLabel.getStyleClass().add("field-label");
            getChildren().add(componentLabel);
        }

        // Grid pane
        gridPane.getStyleClass().add("grid");
        VBox.setVgrow(gridPane, Priority.ALWAYS);

        // Setup the columns for the grid
        for (int i = 0; i < columnCount; i++) {
            ColumnConstraints constraints = new ColumnConstraints();
            constraints.setFillWidth(true);
            constraints.setHgrow(Priority.ALWAYS);
            gridPane.getColumnConstraints().add(constraints);
        }

        // Reset the start position
        columnIndex = 0;
        rowIndex = 0;

        // Add the fields to the grid
        fields.forEach(field -> createField(field, pageView));

        // Update the grid
        updateLayout();

        // Build the group view UI
        getChildren().add(gridPane);
    }

    /**
     * Create the UI for the field specified.
     *
     * @param field    the field to create UI for
     * @param pageView the page view this group view is on
     */
    private void createField(Field<?, ?> field, PageView pageView) {
        // The label position is read once per field, so a later change only takes effect when
        // FormViewSkin rebuilds the whole view.
        boolean labelOnTop = pageView.getFormView().getFieldLabelPosition() == Side.TOP;

        // Wrapper for the label and the field
        Pane wrapper;
        if (labelOnTop) {
            wrapper = new VBox();
        } else {
            wrapper = new HBox();
            ((HBox) wrapper).setAlignment(Pos.CENTER_LEFT);
        }
        wrapper.getStyleClass().add("field-wrapper");

        // Create the UI for the field
        FieldView fieldUI = sectionView.getFieldViewFactory().createView(field);

        // If this is a component field, remember the component field view
        if (field instanceof ComponentField componentField) {
            // Assumes the factory returns a ComponentFieldView node for a component field;
            // anything else fails the cast here.
            ComponentFieldView componentFieldView = (ComponentFieldView) fieldUI.getNode();
            componentFieldViewMap.put(componentField, componentFieldView);
        }

        // Add the field UI to the wrapper with the label
        Label label = fieldUI.getLabel();
        if (label != null) {
            // We bind the label width to the page layout labels width
            label.prefWidthProperty().bind(pageView.labelsWidthProperty());
            label.minWidthProperty().bind(pageView.labelsWidthProperty());

            // If the page has no label, we hide the label
            if (pageView.getPage().getLabelWidth() == 0.0) {
                // A page label width of 0 hides labels and removes them from layout, so the field
                // takes the full wrapper width.
                label.setVisible(false);
                label.setManaged(false);
            }

            // Labels for component fields have a different CSS class
            // (This is because aggregate fields have their label displayed separately from the
            // fields text)
            if (this.componentFieldView != null) {
                label.getStyleClass().add("child-field-label");
            } else {
                label.getStyleClass().add("field-label");
            }

            // Fields that may occur more than once get an add button next to the label
            if (labelOnTop && field.getMaxOccurrence() > 1) {
                // We must grow the label as much as we can, so the (+) button sits at the
                // far right.
                label.setMaxWidth(Double.MAX_VALUE);

                Button addButton = new Button();
                addButton.setGraphic(new FontIcon(FontAwesome.PLUS));
                // The button is added to the wrapper and then into labelWrapper; JavaFX moves a
                // node to its newest parent, so it ends up only in labelWrapper.
                wrapper.getChildren().add(addButton);
                HBox.setHgrow(label, Priority.ALWAYS);
                HBox.setHgrow(addButton, Priority.NEVER);

                HBox labelWrapper = new HBox(label, addButton);
                labelWrapper.setAlignment(Pos.CENTER_LEFT);
                wrapper.getChildren().add(labelWrapper);
            } else {
                // Capping the max width at the page labels width keeps side labels in one aligned
                // column.
                label.maxWidthProperty().bind(pageView.labelsWidthProperty());
                wrapper.getChildren().add(label);
            }
        }

        // Fields grow horizontally
        Region fieldNode = (Region) fieldUI.getNode();
        HBox.setHgrow(fieldNode, Priority.ALWAYS);
        wrapper.getChildren().add(fieldNode);

        // We hide the whole wrapper if both the field and its label are hidden
        if (label != null) {
            // Managed follows visible too, so a fully hidden field also stops taking space in the
            // grid.
            wrapper.visibleProperty().bind(
                    label.visibleProperty().or(fieldNode.visibleProperty()));
            wrapper.managedProperty().bind(
                    label.visibleProperty().or(fieldNode.visibleProperty()));
        } else {
            wrapper.visibleProperty().bind(fieldNode.visibleProperty());
            wrapper.managedProperty().bind(fieldNode.visibleProperty());
        }

        // Update the layout on visibility changes
        wrapper.visibleProperty().addListener(it -> updateLayout());

        // Add the wrapper to the list
        gridPaneChildren.add(wrapper);
    }

    /**
     * Update the grid layout to reflect the current state of ui components
     */
    private void updateLayout() {
        // Reset the grid
        gridPane.getChildren().clear();
        // Row constraints are rebuilt from scratch each time, so stale ones never pile up across
        // reflows.
        gridPane.getRowConstraints().clear();

        // Re-position the children, in case any become visible/hidden
        columnIndex = 0;
        rowIndex = 0;
        // Hidden wrappers are skipped, so the columns fill only with visible fields. For example,
        // with 2 columns and fields A, hidden B, and C, A and C share row 0.
        gridPaneChildren.forEach(child -> {
            if (child.isVisible()) {
                gridPane.add(child, columnIndex, rowIndex);
                columnIndex++;

                // Configure the row, to make the grid go nice and tight
                RowConstraints rowConstraints = new RowConstraints();
                rowConstraints.setPrefHeight(Region.USE_COMPUTED_SIZE);
                rowConstraints.setMinHeight(Region.USE_PREF_SIZE);
                // One constraint is added per visible child, not per row, so there can be more
                // constraints than rows; the extra ones are unused.
                gridPane.getRowConstraints().add(rowConstraints);

                if (columnIndex >= columnCount) {
                    columnIndex = 0;
                    rowIndex++;
                }
            }
        });
    }

    public JsonElement toJson() {
        JsonArray jsonArray = new JsonArray();
        for (Field<?, ?> field : fieldList) {
            if (field instanceof ComponentField componentField) {
                // Encode the component fields using the component field view, this will wrap
                // them nicely
                ComponentFieldView componentFieldView = componentFieldViewMap.get(componentField);
                // Relies on createField having filled the map for this field; a missing entry
                // gives null and the call fails.
                jsonArray.add(componentFieldView.toJson());
            } else {
                // Encode the fields using the default json encoder.
                jsonArray.add(GsonHelper.getGson().toJsonTree(field));
            }
        }
        return jsonArray;
    }
}
