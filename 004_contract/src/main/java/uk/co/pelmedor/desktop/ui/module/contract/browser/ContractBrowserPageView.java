/*
 * Singleton FXML view for the contract browser start page. getController casts the presenter so
 * that ContractManagementModuleView can call refresh on it.
 */
package uk.co.pelmedor.desktop.ui.module.contract.browser;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class ContractBrowserPageView extends PelmedorFXMLView {

    @Inject
    public ContractBrowserPageView(CrmShell shell) {
        super(shell);
    }

    public ContractBrowserPageController getController() {
        return (ContractBrowserPageController) getPresenter();
    }

}
