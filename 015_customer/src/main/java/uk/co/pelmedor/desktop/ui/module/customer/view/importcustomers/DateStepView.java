/*
 * Import wizard step that assigns a contract start date to the selected customer rows. A calendar
 * picker is bound both ways to assignmentValue. Apply sends the import id, the row ids and the
 * chosen LocalDate as an UpdateStartDateRequest and reloads the rows on success. Here a row counts
 * as assigned only when its contractStartDate is non-null.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import javafx.scene.Node;

import uk.co.pelmedor.crm.customer.importer.model.UpdateStartDateRequest;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

public class DateStepView extends AssignmentStepViewBase<LocalDate> {
    @Inject
    public DateStepView(CrmShell shell) {
        super(shell);
    }

    @Override
    protected Node createSelectionView() {
        // The picker is created directly, not taken from the shell's injector.
        CrmCalendarPicker datePicker = new CrmCalendarPicker();
        datePicker.valueProperty().bindBidirectional(assignmentValueProperty());
        return datePicker;
    }

    @Override
    protected void loadAssignmentValues() {

    }

    @Override
    protected void applyToSelected(List<UUID> customerIds) {
        // Unlike the broker and contract steps, the request carries the chosen value itself rather
        // than an id.
        UpdateStartDateRequest updateStartDateRequest = new UpdateStartDateRequest(
                getImportUUID(),
                customerIds,
                getAssignmentValue()
        );

        shell.execute(ServiceInvocation.create("Updating start date ...", () -> customerImportFacadeServices.updateStartDate(updateStartDateRequest).execute()).onSuccess(message -> reloadRows()));
    }

    @Override
    protected void filterUnassigned() {
        // Only a null date counts as unassigned, so each row falls in exactly one of the two
        // filters.
        setFilterPredicate(row -> row.contractStartDate() == null);
    }

    @Override
    protected void filterAssigned() {
        setFilterPredicate(row -> row.contractStartDate() != null);
    }

    @Override
    protected long calculateNumberOfAssignedRows() {
        return getRowDetails().stream().filter(row -> row.contractStartDate() != null).count();
    }

    @Override
    protected long calculateNumberOfUnassignedRows() {
        return getRowDetails().stream().filter(row -> row.contractStartDate() == null).count();
    }
}
