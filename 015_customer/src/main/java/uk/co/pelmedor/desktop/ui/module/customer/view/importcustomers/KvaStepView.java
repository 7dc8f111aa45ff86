/*
 * Treats a row as assigned once its kva is non-null. The counts and filters use the same null
 * test, so assigned plus unassigned always equals the total number of rows.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;

public class KvaStepView extends StepViewBase {

    @Inject
    public KvaStepView(CrmShell shell) {
        super(shell);
    }

    @Override
    protected long calculateNumberOfAssignedRows() {
        return getRowDetails().stream().filter(row -> row.kva() != null).count();
    }

    @Override
    protected long calculateNumberOfUnassignedRows() {
        return getRowDetails().stream().filter(row -> row.kva() == null).count();
    }

    @Override
    protected void filterUnassigned() {
        setFilterPredicate(row -> row.kva() == null);
    }

    @Override
    protected void filterAssigned() {
        setFilterPredicate(row -> row.kva() != null);
    }

}
