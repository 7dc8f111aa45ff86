/*
 * Injectable singleton view that passes the shell to PelmedorFXMLView and exposes its presenter as
 * a DebtController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.debt;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class DebtView extends PelmedorFXMLView {

    @Inject
    public DebtView(CrmShell shell) {
        super(shell);
    }

    /**
     * The cast throws ClassCastException unless the presenter is a DebtController.
     */
    public DebtController getController() {
        return (DebtController) getPresenter();
    }

}
