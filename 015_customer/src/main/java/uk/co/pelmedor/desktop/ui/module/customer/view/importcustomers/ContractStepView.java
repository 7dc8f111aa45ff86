/*
 * Import wizard step that assigns a product contract definition to the selected customer rows.
 * Contracts load into assignmentList once per view. They reach a searchable combo box through a
 * filtered, name-sorted view, and the box's value is bound both ways to assignmentValue. Apply
 * sends the import id, the row ids and the contract id as an UpdateContractRequest and reloads the
 * rows on success. Filters and counts treat a row as assigned when its contractId is not blank.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers;

import com.dlsc.gemsfx.util.SimpleStringConverter;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.SearchableComboBox;

import uk.co.pelmedor.crm.contract.management.model.PCDSearchRequest;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.customer.importer.client.CustomerImportFacadeServices;
import uk.co.pelmedor.crm.customer.importer.model.UpdateContractRequest;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

public class ContractStepView extends AssignmentStepViewBase<ProductContractDefinition> {

    /**
     * Field-injected, so it is not yet set while the base constructor calls createSelectionView;
     * it is only used later, in applyToSelected.
     */
    @Inject
    private CustomerImportFacadeServices customerImportFacadeServices;

    @Inject
    private ProductContractsService productContractsService;

    /**
     * Guards loadAssignmentValues so the contract list is requested at most once for this view
     * instance.
     */
    private boolean contractsLoaded;

    @Inject
    public ContractStepView(CrmShell shell) {
        super(shell);

        getStyleClass().add("contract-step-view");
    }

    @Override
    protected void applyToSelected(List<UUID> customerIds) {
        // The apply button is disabled while no contract is chosen, so getAssignmentValue() is
        // non-null here.
        UpdateContractRequest updateContractRequest = new UpdateContractRequest(
                getImportUUID(),
                customerIds,
                getAssignmentValue().getId()
        );

        shell.execute(ServiceInvocation.create("Updating contract ...", () -> customerImportFacadeServices.updateContract(updateContractRequest).execute()).onSuccess(message -> reloadRows()));
    }

    @Override
    protected Node createSelectionView() {
        // contracts without a name are left out, the comparator below sorts by name
        FilteredList<ProductContractDefinition> filteredList = new FilteredList<>(getAssignmentList());
        filteredList.setPredicate(pcd -> pcd.getName() != null);
        // Because of the filter above, the comparator never sees a null name. Names "Beta", null
        // and "Alpha" show as "Alpha", "Beta".
        SortedList<ProductContractDefinition> sortedList = new SortedList<>(filteredList);
        sortedList.setComparator(Comparator.comparing(ProductContractDefinition::getName));

        SearchableComboBox<ProductContractDefinition> searchableComboBox = new SearchableComboBox<>();
        searchableComboBox.setMaxWidth(Double.MAX_VALUE);
        // A two-way binding, so choosing a contract enables the base class's apply button.
        searchableComboBox.valueProperty().bindBidirectional(assignmentValueProperty());

        searchableComboBox.getStyleClass().add("contract-search-combo-box");
        searchableComboBox.setPromptText("Choose a contract ...");
        // The combo box reads the sorted view, so later setAll calls on assignmentList show up
        // here without further work.
        searchableComboBox.setItems(sortedList);

        // A null value, or a name that is blank but not null (which passes the filter), is shown
        // as an empty string.
        searchableComboBox.setConverter(new SimpleStringConverter<>(value -> {
            if (value != null) {
                String name = value.getName();
                if (StringUtils.isNotBlank(name)) {
                    return name;
                }
            }
            return "";
        }));

        HBox.setHgrow(searchableComboBox, Priority.ALWAYS);
        return searchableComboBox;
    }

    @Override
    protected void filterUnassigned() {
        // Null, empty and whitespace-only contract ids all count as unassigned, matching the
        // counts below.
        setFilterPredicate(RowDetail -> StringUtils.isBlank(RowDetail.contractId()));
    }

    @Override
    protected void filterAssigned() {
        setFilterPredicate(RowDetail -> StringUtils.isNotBlank(RowDetail.contractId()));
    }

    @Override
    protected long calculateNumberOfAssignedRows() {
        return getRowDetails().stream().filter(row -> StringUtils.isNotBlank(row.contractId())).count();
    }

    @Override
    protected long calculateNumberOfUnassignedRows() {
        return getRowDetails().stream().filter(row -> StringUtils.isBlank(row.contractId())).count();
    }

    @Override
    protected void loadAssignmentValues() {
        // The flag is set before the call starts, so a failed load is not tried again on a later
        // call.
        if (!contractsLoaded) {
            contractsLoaded = true;
            // The loading state is cleared in onFinally, so it ends on both success and failure.
            setLoading(true);
            PCDSearchRequest request = new PCDSearchRequest();
            request.setCustomerId(getWizard().getCustomer().getId());
            request.setProductTypeId("ElectricitySupply");
            shell.execute(ServiceInvocation.create("Loading available contracts ...", () -> productContractsService.getAllProductContractDefinitions().execute())
                .onSuccess(contracts -> {
                    // A null response leaves any existing contracts in place.
                    if (contracts != null) {
                        getAssignmentList().setAll(contracts);
                    }
                })
                .onFinally(() -> setLoading(false)));
        }
    }
}
