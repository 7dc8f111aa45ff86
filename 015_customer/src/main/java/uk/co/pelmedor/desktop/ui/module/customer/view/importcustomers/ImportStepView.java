/*
 * Adds a header to the base step view: a row counter that reads "Loading ..." while loading,
 * otherwise the filtered size such as "12 rows". Beside it sits a search field whose text drives
 * the base view's filter text. The counter re-evaluates whenever the filtered list or the loading
 * flag changes. The search field is disabled during loading so the filter cannot change mid-load.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers;

import com.google.inject.Inject;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;

public class ImportStepView extends StepViewBase {

    @Inject
    public ImportStepView(CrmShell shell) {
        super(shell);
        getStyleClass().add("import-step-view");

        var counterLabel = new Label();
        counterLabel.getStyleClass().add("counter-label");
        counterLabel.textProperty()
                .bind(Bindings.createStringBinding(() -> isLoading() ? "Loading ..." : getFilteredRowList().size() + " rows",
                        getFilteredRowList(), loadingProperty()));
        counterLabel.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(counterLabel, Priority.ALWAYS);

        var searchTextField = new CrmSearchTextField();
        searchTextField.setHistoryId("import-step-address-or-mpan");
        searchTextField.setShell(shell);
        searchTextField.setPromptText("Search by address or MPAN...");
        searchTextField.setPrefColumnCount(35);
        searchTextField.setMinWidth(Double.NEGATIVE_INFINITY);
        searchTextField.disableProperty().bind(loadingProperty());
        // A one-way binding from the field to the filter, so the filter text cannot be set
        // directly while the binding holds.
        filterTextProperty().bind(searchTextField.textProperty());
        var header = new HBox(counterLabel, searchTextField);
        header.getStyleClass().add("header");
        setTop(header);
    }

    @Override
    protected long calculateNumberOfAssignedRows() {
        return 0;
    }

    @Override
    protected long calculateNumberOfUnassignedRows() {
        return 0;
    }

    @Override
    protected void filterAssigned() {

    }

    @Override
    protected void filterUnassigned() {

    }
}
