/*
 * Singleton FXML view built with the shell; getController hands back its presenter cast to
 * BillingController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.billing;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class BillingView extends PelmedorFXMLView {

    @Inject
    public BillingView(CrmShell shell) {
        super(shell);
    }

    public BillingController getController() {
        return (BillingController) super.getPresenter();
    }
}
