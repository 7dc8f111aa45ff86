package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.NumberBinding;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import uk.co.pelmedor.crm.revenue.management.model.query.ContractValueQuery;

/**
 * Controller for FXMLView with pane to control the different query fields of
 * {@link ContractValueQuery}
 */
public class ContractValueQueryPaneController implements Initializable {

    @FXML
    private StatusQueryCriteriaPicker statusPicker;

    @FXML
    private ValueQueryCriteriaPicker valuePicker;

    @FXML
    private TypeQueryCriteriaPicker typePicker;

    @FXML
    private SupplyStartDateQueryCriteriaPicker supplyStartPicker;

    @FXML
    private Button clearQueryButton;

    @FXML
    private Button applyQueryButton;

    @FXML
    private Button saveQueryButton;

    @FXML
    private Label activeCountLabel;

    @FXML
    private SavedContractValueQueryButton savedQueriesButton;

    /**
     * Lambda to collect data and create a {@link ContractValueQuery}
     */
    private final Supplier<ContractValueQuery> collector = () -> {
        // The query is created only once some picker has a value, so with every field empty the
        // collector returns null rather than an empty query.
        final AtomicReference<ContractValueQuery> ref = new AtomicReference<>();
        final Supplier<ContractValueQuery> safeRef = () -> {
            if (ref.get() == null) {
                ref.set(new ContractValueQuery());
            }
            return ref.get();
        };
        if (statusPicker.getValue() != null) {
            safeRef.get().setResolutionStatusQueryCriteria(statusPicker.getValue());
        }
        if (valuePicker.getValue() != null) {
            safeRef.get().setContractValueQueryCriteria(valuePicker.getValue());
        }
        if (typePicker.getValue() != null) {
            safeRef.get().setContractTypeQueryCriteria(typePicker.getValue());
        }
        if (supplyStartPicker.getValue() != null) {
            safeRef.get().setSupplyStartDateQueryCriteria(supplyStartPicker.getValue());
        }
        return ref.get();
    };

    /**
     * Current query
     */
    private final ReadOnlyObjectWrapper<ContractValueQuery> query = new ReadOnlyObjectWrapper<>(this, "query");

    /**
     * Method to consume last collected query
     */
    private Consumer<ContractValueQuery> onSaveQuery;

    @Override
    public final void initialize(URL location, ResourceBundle resources) {
        // Binding to keep track of if the users is filtering at all (weight > 0)
        final NumberBinding activeCount = statusPicker.weightProperty()
                .add(typePicker.weightProperty())
                .add(supplyStartPicker.weightProperty())
                .add(valuePicker.weightProperty());
        activeCountLabel.textProperty().bind(Bindings.convert(activeCount));

        // Handle user selecting an already saved query
        savedQueriesButton.setOnApply(s -> setFields(s.getQuery()));

        // Clear button clears fields
        clearQueryButton.setOnAction(evt -> {
            clearFields();
        });
        // Clear and Save are disabled while no field has a value.
        clearQueryButton.disableProperty().bind(activeCount.isEqualTo(0));

        // Apply button will collect data from fields and set "query"
        applyQueryButton.setOnAction(evt -> setQuery(collector.get()));

        // Save button will collect data and hand it to the save consumer
        saveQueryButton.setOnAction(evt -> {
            // Without a registered consumer, Save does nothing.
            if (onSaveQuery != null) {
                onSaveQuery.accept(collector.get());
            }
        });
        saveQueryButton.disableProperty().bind(activeCount.isEqualTo(0));
    }

    /**
     * Clear fields in pane
     */
    private void clearFields() {
        statusPicker.setValue(null);
        valuePicker.setValue(null);
        typePicker.setValue(null);
        supplyStartPicker.setValue(null);
    }

    /**
     * Set fields from incoming query
     *
     * @param query query
     */
    private void setFields(ContractValueQuery query) {
        // Assumes a non-null query; null criteria in it clear the matching pickers.
        statusPicker.setValue(query.getResolutionStatusQueryCriteria());
        valuePicker.setValue(query.getContractValueQueryCriteria());
        typePicker.setValue(query.getContractTypeQueryCriteria());
        supplyStartPicker.setValue(query.getSupplyStartDateQueryCriteria());
    }

    /**
     * Restore or clear fields depending on state of current {@link #query}
     */
    public void restoreFields() {
        if (getQuery() == null) {
            clearFields();
        } else {
            setFields(getQuery());
        }
    }

    /**
     * Button managing the different saved queries
     *
     * @return button
     */
    public SavedContractValueQueryButton getSavedQueriesButton() {
        return savedQueriesButton;
    }

    /**
     * Get queryProperty
     *
     * @return property
     */
    public final ReadOnlyObjectProperty<ContractValueQuery> queryProperty() {
        return query;
    }

    /**
     * Get query
     *
     * @return query
     */
    public final ContractValueQuery getQuery() {
        return this.queryProperty().get();
    }

    /**
     * Set query
     *
     * @param query New query
     */
    private void setQuery(ContractValueQuery query) {
        this.query.set(query);
    }

    /**
     * On {@link #saveQueryButton} click
     *
     * @param onSaveQuery Consumer
     */
    public final void setOnSaveQuery(Consumer<ContractValueQuery> onSaveQuery) {
        this.onSaveQuery = onSaveQuery;
    }
}
