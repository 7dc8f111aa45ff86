/*
 * Injectable FXML view for account details. It hands the CrmShell to its base class and exposes
 * its presenter as the typed controller.
 */
package uk.co.pelmedor.desktop.ui.module.accounting.account;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class AccountDetailsView extends PelmedorFXMLView {


    @Inject
    public AccountDetailsView(CrmShell shell) {
        super(shell);
    }

    public AccountDetailsController getController() {
        // The cast expects this view's presenter to be an AccountDetailsController; any other type
        // throws ClassCastException.
        return (AccountDetailsController) getPresenter();
    }
}
