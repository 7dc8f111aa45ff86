/*
 * Base for import wizard steps that assign one value of type T to many imported customer rows at
 * once. The constructor builds a header from three parts: a menu that selects or clears every row
 * in the list, a subclass-supplied selection view that edits assignmentValue, and an apply button.
 * Clicking apply collects the selected rows' import ids and passes them to applyToSelected.
 * Subclasses provide the selection view, the apply request and loadAssignmentValues, and may fill
 * assignmentList with the values the user can choose from.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.crmshell.CrmShell;

public abstract class AssignmentStepViewBase<T> extends StepViewBase {

    /**
     * Candidate values for the selection view; subclasses fill it, for example after a service
     * call.
     */
    private final ObservableList<T> assignmentList = FXCollections.observableArrayList();

    /**
     * The value to apply, usually bound both ways to the selection view's value so the two stay in
     * step.
     */
    private final ObjectProperty<T> assignmentValue = new SimpleObjectProperty<>(this, "assignmentValue");

    /**
     * createSelectionView and createFilterView are called here, before any subclass constructor or
     * field injection runs. Overrides may therefore use assignmentList and assignmentValue, which
     * are initialised above, but not subclass fields.
     */
    public AssignmentStepViewBase(CrmShell shell) {
        super(shell);

        getStyleClass().add("assignment-step-view");

        MenuButton selectionMenuButton = new MenuButton();
        selectionMenuButton.setGraphic(new CheckBox());
        selectionMenuButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        selectionMenuButton.getStyleClass().add("white-button");
        MenuItem selectAll = new MenuItem("Select all");
        selectAll.setOnAction(event -> listView.getSelectionModel().selectAll());
        selectionMenuButton.getItems().add(selectAll);
        {
            MenuItem deselectAll = new MenuItem("Deselect all");
            deselectAll.setOnAction(event -> listView.getSelectionModel().clearSelection());
            selectionMenuButton.getItems().add(deselectAll);
        }

        Label assignLabel = new Label("Assign to");
        assignLabel.setMinWidth(Region.USE_PREF_SIZE);
        Region separator = new Region();
        separator.getStyleClass().add("separator");

        Node selectionView = createSelectionView();
        HBox.setHgrow(selectionView, Priority.ALWAYS);

        HBox contractBox = new HBox(assignLabel, separator, selectionView);
        contractBox.getStyleClass().add("assignment-selection-box");
        HBox.setHgrow(contractBox, Priority.ALWAYS);

        Button applyButton = new Button("APPLY TO SELECTED");
        applyButton.setMinWidth(Region.USE_PREF_SIZE);
        // Apply stays disabled until a value is chosen, so applyToSelected can rely on
        // getAssignmentValue() being non-null.
        applyButton.disableProperty().bind(assignmentValueProperty().isNull());
        applyButton.setOnAction(event -> {
            List<UUID> customerIds = new ArrayList<>();
            // Each selected row contributes its customerImportId. With three rows selected, three
            // ids are sent.
            listView.getSelectionModel().getSelectedItems().forEach(row -> customerIds.add(row.customerImportId()));
            // With no rows selected, no request is made at all.
            if (!customerIds.isEmpty()) {
                applyToSelected(customerIds);
            }
        });

        HBox header = new HBox(selectionMenuButton, contractBox, applyButton);
        header.getStyleClass().add("header");

        Node filterView = createFilterView();

        VBox vBox = new VBox(header, createHeaderSeparator(), filterView);
        vBox.getStyleClass().add("vbox");
        setTop(vBox);
    }

    protected abstract void applyToSelected(List<UUID> customerIds);

    public final ObservableList<T> getAssignmentList() {
        return assignmentList;
    }

    public T getAssignmentValue() {
        return assignmentValue.get();
    }

    public ObjectProperty<T> assignmentValueProperty() {
        return assignmentValue;
    }

    public void setAssignmentValue(T assignmentValue) {
        this.assignmentValue.set(assignmentValue);
    }
    protected abstract void loadAssignmentValues();
}
