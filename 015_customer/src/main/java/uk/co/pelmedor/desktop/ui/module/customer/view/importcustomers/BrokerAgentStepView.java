/*
 * Import wizard step that assigns a broker agent to the selected customer rows. A broker agent
 * search field, bound to assignmentValue, supplies the choice. Apply sends the import id, the row
 * ids and the broker's id in an UpdateBrokerRequest. Filters and counts treat a row as assigned
 * when its brokerId is not blank.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers;

import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.inject.Inject;

import java.util.List;
import java.util.UUID;

import javafx.scene.Node;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.customer.importer.model.UpdateBrokerRequest;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgent;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.search.BrokerAgentSearchField;

public class BrokerAgentStepView extends AssignmentStepViewBase<BrokerAgent> {
    @Inject
    public BrokerAgentStepView(CrmShell shell) {
        super(shell);
    }

    @Override
    protected void loadAssignmentValues() {

    }

    @Override
    protected void applyToSelected(List<UUID> customerIds) {
        UpdateBrokerRequest updateBrokerRequest = new UpdateBrokerRequest(
                getImportUUID(),
                customerIds,
                getAssignmentValue().getId()
        );

        // Rows are reloaded only when the update succeeds, so the list and the counts then show
        // the new broker ids.
        shell.execute(ServiceInvocation.create("Updating broker ...", () -> customerImportFacadeServices.updateBroker(updateBrokerRequest).execute()).onSuccess(message -> reloadRows()));
    }

    @Override
    protected Node createSelectionView() {
        // The search field comes from the shell's injector rather than being constructed directly.
        BrokerAgentSearchField brokerAgentSearchField = shell.getInstance(BrokerAgentSearchField.class);
        brokerAgentSearchField.setMaxWidth(Double.MAX_VALUE);
        // Bound both ways, so picking a broker enables the apply button.
        brokerAgentSearchField.selectedItemProperty().bindBidirectional(assignmentValueProperty());

        return brokerAgentSearchField;
    }

    @Override
    protected void filterUnassigned() {
        // isBlank counts null, empty and whitespace-only ids as unassigned, so the assigned and
        // unassigned counts always add up to the row total. For ids "b1", "", null and " ", one
        // row is assigned and three are unassigned.
        setFilterPredicate(RowDetail -> StringUtils.isBlank(RowDetail.brokerId()));
    }

    @Override
    protected void filterAssigned() {
        setFilterPredicate(RowDetail -> StringUtils.isNotBlank(RowDetail.brokerId()));
    }

    @Override
    protected long calculateNumberOfAssignedRows() {
        return getRowDetails().stream().filter(row -> StringUtils.isNotBlank(row.brokerId())).count();
    }

    @Override
    protected long calculateNumberOfUnassignedRows() {
        return getRowDetails().stream().filter(row -> StringUtils.isBlank(row.brokerId())).count();
    }
}
