/*
 * Injectable FXML view for the accounting launch pad. It hands the CrmShell to its base class and
 * exposes its presenter as the typed controller.
 */
package uk.co.pelmedor.desktop.ui.module.accounting.launchpad;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class AccountingLaunchPadView extends PelmedorFXMLView {


    @Inject
    public AccountingLaunchPadView(CrmShell shell) {
        super(shell);
    }

    public AccountingLaunchPadController getController() {
        // The cast expects the presenter to be an AccountingLaunchPadController, or it throws
        // ClassCastException.
        return (AccountingLaunchPadController) getPresenter();
    }
}
