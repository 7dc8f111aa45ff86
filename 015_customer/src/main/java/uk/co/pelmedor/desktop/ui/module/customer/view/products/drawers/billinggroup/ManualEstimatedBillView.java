/*
 * FXML view for the manual estimated bill form, built with the injected shell; getController
 * returns its presenter as ManualEstimatedBillController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class ManualEstimatedBillView extends PelmedorFXMLView {

    @Inject
    public ManualEstimatedBillView(CrmShell shell) {
        super(shell);
    }

    public ManualEstimatedBillController getController() {
        // Throws ClassCastException if the presenter is of another type.
        return (ManualEstimatedBillController) getPresenter();
    }
}
