/*
 * Assigns a billing group as the payment mandate for the selected rows. A row counts as assigned
 * when its mandateId is not blank, and the counts and filters share that test. Applying sends one
 * update request through the shell and reloads the rows only after the call succeeds.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers;

import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.inject.Inject;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.customer.importer.model.UpdatePaymentMandatesRequest;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

public class MandateStepView extends AssignmentStepViewBase<BillingGroup> {

    @Inject
    public MandateStepView(CrmShell shell) {
        super(shell);
    }

    @Override
    protected void applyToSelected(List<UUID> selectedRows) {
        // The request carries the import id, the selected row ids and the id of the chosen
        // assignment value, taken at the moment of the call.
        UpdatePaymentMandatesRequest request = new UpdatePaymentMandatesRequest(getImportUUID(), selectedRows, getAssignmentValue().getId());
        // Reloading on success refreshes each row's mandateId, which the assigned and unassigned
        // counts below depend on.
        shell.execute(ServiceInvocation
                .create("Updating mandate ...", () -> customerImportFacadeServices.updateMandate(request).execute())
                .onSuccess(message -> reloadRows()));
    }

    @Override
    protected void loadAssignmentValues() {
        System.out.println("implement loading of mandates / billing groups");
    }

    @Override
    protected long calculateNumberOfAssignedRows() {
        return getRowDetails().stream().filter(row -> StringUtils.isNotBlank(row.mandateId())).count();
    }

    @Override
    protected long calculateNumberOfUnassignedRows() {
        // Blank means null, "" or whitespace only, so a mandateId of " " counts as unassigned.
        return getRowDetails().stream().filter(row -> StringUtils.isBlank(row.mandateId())).count();
    }

    @Override
    protected void filterUnassigned() {
        setFilterPredicate(row -> StringUtils.isBlank(row.mandateId()));
    }

    @Override
    protected void filterAssigned() {
        setFilterPredicate(row -> StringUtils.isNotBlank(row.mandateId()));
    }

}
