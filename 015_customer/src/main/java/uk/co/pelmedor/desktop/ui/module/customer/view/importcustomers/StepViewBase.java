/*
 * Base page of the customer-import wizard. It keeps the import's rows in an observable list and
 * shows them through a filtered view in a multi-select ListView, drawing each row with a reused
 * ImportRowView. The filter combines the search text with a predicate set through
 * setFilterPredicate: the All toggle clears it, and the Assigned and Unassigned toggles call
 * filterAssigned and filterUnassigned. Row edits and reloadRows go through the shell to the import
 * service and replace the rows wholesale on success, so importUUID must be set before either runs.
 * The step property is pushed into every row view.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.util.UUID;
import java.util.function.Predicate;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.customer.importer.client.CustomerImportFacadeServices;
import uk.co.pelmedor.crm.customer.importer.model.RowDetail;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

/**
 * A page of the import wizard: the import rows in a list, filtered by the search text and by the
 * predicate of the assigned / unassigned filter that the subclass sets.
 */
public abstract class StepViewBase extends BorderPane {

    /**
     * Runs every service call of this page and is handed to each row view.
     */
    protected final CrmShell shell;

    /**
     * Field injection, not constructor injection, so this is null until injection has happened; an
     * edit or reload before then fails.
     */
    @Inject
    protected CustomerImportFacadeServices customerImportFacadeServices;

    protected final ListView<RowDetail> listView = new ListView<>();

    /**
     * Source of all rows: reloadRows replaces its content with setAll, which refreshes the
     * filtered view and the three toggle counts.
     */
    private final ObservableList<RowDetail> rowDetails = FXCollections.observableArrayList();

    /**
     * Its predicate is bound in the constructor, so it cannot be set directly (a bound property
     * throws on set); change filterText or filterPredicate instead.
     */
    private final FilteredList<RowDetail> filteredRowList = new FilteredList<>(rowDetails);

    /**
     * Null means the current step adds no filter of its own.
     */
    private final ObjectProperty<Predicate<RowDetail>> filterPredicate = new SimpleObjectProperty<>(this, "filterPredicate");

    private final StringProperty filterText = new SimpleStringProperty(this, "filterText");

    /**
     * Each service call converts this with toString, so a null UUID makes edits and reloads throw.
     */
    private final ObjectProperty<UUID> importUUID = new SimpleObjectProperty<>(this, "importUUID");

    /**
     * Set true before a reload and reset in onFinally, so a failed call also clears it.
     */
    private final BooleanProperty loading = new SimpleBooleanProperty(this, "loading");

    /**
     * Starts as LIST and is bound into every row view's step.
     */
    private final ObjectProperty<ImportStep> step = new SimpleObjectProperty<>(this, "step", ImportStep.LIST);

    private ImportMultipleContractsWizard wizard;

    protected StepViewBase(CrmShell shell) {
        this.shell = shell;
        getStyleClass().add("step-view");

        // A row passes when its address or MPAN contains the search text and the step's filter
        // (if any) accepts it.
        filteredRowList.predicateProperty().bind(Bindings.createObjectBinding(() -> row -> {
            // The text is read each time a row is tested, and the binding rebuilds the predicate
            // whenever filterText or filterPredicate changes, which makes FilteredList re-filter.
            String text = getFilterText();
            // Case-insensitive, and a null address or MPAN simply does not match. Example: the
            // text "street" keeps a row whose address contains "Street", and a blank text lets
            // every row through this half.
            boolean textMatch = StringUtils.isBlank(text) || StringUtils.containsIgnoreCase(row.address(), text)
                    || StringUtils.containsIgnoreCase(row.mpan(), text);
            return textMatch && (filterPredicate.get() == null || filterPredicate.get().test(row));
        }, filterText, filterPredicate));

        listView.getStyleClass().add("import-rows-list-view");
        // Multiple selection lets the check boxes of several rows be ticked at once.
        listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        listView.setItems(filteredRowList);
        listView.setCellFactory(view -> new ImportRowCell());
        setCenter(listView);
    }

    /**
     * One ImportRowView is created per cell and reused for every item the cell shows.
     */
    private class ImportRowCell extends ListCell<RowDetail> {

        private final ImportRowView rowView = new ImportRowView();

        ImportRowCell() {
            rowView.setShell(shell);
            // An edited MPAN or address is stored on the import, then the rows are fetched again.
            rowView.setOnEditMpan((rowId, mpan) -> shell.execute(ServiceInvocation.create("Updating MPAN ...",
                            () -> customerImportFacadeServices.updateRowMpan(getImportUUID().toString(), rowId, mpan).execute())
                    .onSuccess(message -> reloadRows())));
            rowView.setOnEditAddress((rowId, address) -> shell.execute(ServiceInvocation.create("Updating address ...",
                            () -> customerImportFacadeServices.updateRowAddress(getImportUUID().toString(), rowId, address).execute())
                    .onSuccess(message -> reloadRows())));
            // All cells follow the page's single step value.
            rowView.stepProperty().bind(step);
            // Ticking the row's check box selects the row in the list.
            rowView.selectedProperty().addListener((Observable it) -> {
                // The two checks stop a feedback loop. updateSelected writes the list selection
                // into the check box, which fires this listener, but the list already agrees, so
                // nothing more is done.
                if (rowView.isSelected() && !isSelected()) {
                    // getIndex is the cell's position in the filtered list, which is the list the
                    // view's selection model works on.
                    listView.getSelectionModel().select(getIndex());
                } else if (!rowView.isSelected() && isSelected()) {
                    listView.getSelectionModel().clearSelection(getIndex());
                }
            });
            // Only the row view is drawn, never the cell's own text.
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        }

        @Override
        public void updateSelected(boolean selected) {
            super.updateSelected(selected);
            // The other direction of the sync: list selection changes, for example from keyboard
            // or click, are mirrored into the row's check box.
            rowView.setSelected(selected);
        }

        @Override
        protected void updateItem(RowDetail item, boolean empty) {
            super.updateItem(item, empty);
            // Recycled empty cells drop the graphic so they do not show a stale row.
            if (item != null && !empty) {
                rowView.setRowDetail(item);
                setGraphic(rowView);
            } else {
                setGraphic(null);
            }
        }
    }

    /**
     * Three toggles: all rows, the assigned ones and the unassigned ones, each with its count.
     */
    protected Node createFilterView() {
        ToggleButton allButton = new ToggleButton();
        ToggleButton assignedButton = new ToggleButton();
        ToggleButton unassignedButton = new ToggleButton();
        // Each label depends on rowDetails, so the counts are over all rows, not the filtered
        // ones, and they are recomputed whenever that list changes.
        allButton.textProperty().bind(Bindings.createStringBinding(() -> "All (" + rowDetails.size() + ")", rowDetails));
        assignedButton.textProperty().bind(Bindings.createStringBinding(() -> "Assigned (" + calculateNumberOfAssignedRows() + ")", rowDetails));
        unassignedButton.textProperty().bind(Bindings.createStringBinding(() -> "Unassigned (" + calculateNumberOfUnassignedRows() + ")", rowDetails));

        ToggleGroup group = new ToggleGroup();
        group.getToggles().setAll(allButton, assignedButton, unassignedButton);
        // Selected before the listener is added, so no filter call fires at creation.
        group.selectToggle(allButton);
        // A null toggle, which happens when the selected ToggleButton is clicked again, falls to
        // the last branch and removes the step filter, like All.
        group.selectedToggleProperty().addListener((Observable it) -> {
            if (group.getSelectedToggle() == assignedButton) {
                filterAssigned();
            } else if (group.getSelectedToggle() == unassignedButton) {
                filterUnassigned();
            } else {
                setFilterPredicate(null);
            }
        });

        HBox filterBox = new HBox(allButton, assignedButton, unassignedButton);
        filterBox.getStyleClass().add("filter-box");
        return filterBox;
    }

    protected Node createHeaderSeparator() {
        Region separator = new Region();
        separator.getStyleClass().add("header-separator");
        return separator;
    }

    /**
     * The picker of the value to assign; a step without one shows an empty region.
     */
    protected Node createSelectionView() {
        // Default for steps with no picker.
        return new Region();
    }

    /**
     * Feeds the Assigned count and is re-evaluated on every change of rowDetails.
     */
    protected abstract long calculateNumberOfAssignedRows();

    protected abstract long calculateNumberOfUnassignedRows();

    /**
     * Called when the Assigned toggle becomes selected.
     */
    protected abstract void filterAssigned();

    protected abstract void filterUnassigned();

    /**
     * Fetches the rows of the import again, e.g. after values were assigned to some of them.
     */
    protected void reloadRows() {
        // Loading turns on before the call is queued and off in onFinally, on success or failure
        // alike.
        setLoading(true);
        shell.execute(ServiceInvocation.create("Loading rows ...",
                        () -> customerImportFacadeServices.getDetail(getImportUUID().toString()).execute())
                .onSuccess(detail -> rowDetails.setAll(detail.rows()))
                .onFinally(() -> setLoading(false)));
    }

    protected final void setFilterPredicate(Predicate<RowDetail> predicate) {
        filterPredicate.set(predicate);
    }

    public final ObservableList<RowDetail> getRowDetails() {
        return rowDetails;
    }

    public final ObservableList<RowDetail> getFilteredRowList() {
        return filteredRowList;
    }

    public final String getFilterText() {
        return filterText.get();
    }

    public final StringProperty filterTextProperty() {
        return filterText;
    }

    public final UUID getImportUUID() {
        return importUUID.get();
    }

    public final ObjectProperty<UUID> importUUIDProperty() {
        return importUUID;
    }

    public final boolean isLoading() {
        return loading.get();
    }

    public final BooleanProperty loadingProperty() {
        return loading;
    }

    public final void setLoading(boolean loading) {
        this.loading.set(loading);
    }

    public final ObjectProperty<ImportStep> stepProperty() {
        return step;
    }

    public final ImportMultipleContractsWizard getWizard() {
        return wizard;
    }

    public final void setWizard(ImportMultipleContractsWizard wizard) {
        this.wizard = wizard;
    }
}
