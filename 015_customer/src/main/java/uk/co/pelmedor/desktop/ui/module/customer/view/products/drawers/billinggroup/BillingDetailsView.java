/*
 * FXML-backed view for the billing details section; its presenter is the BillingDetailsController,
 * which getController returns already cast.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import com.google.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class BillingDetailsView extends PelmedorFXMLView {

    @Inject
    public BillingDetailsView(CrmShell shell) {
        super(shell);
    }

    /**
     * The cast holds only when the loaded FXML names BillingDetailsController as its presenter.
     */
    public BillingDetailsController getController() {
        return (BillingDetailsController) super.getPresenter();
    }
}
