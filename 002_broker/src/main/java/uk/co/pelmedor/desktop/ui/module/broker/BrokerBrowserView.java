/*
 * Singleton FXML-backed view for the broker browser. Its presenter is cast to
 * BrokerBrowserController, which owns the data and the section switching.
 */
package uk.co.pelmedor.desktop.ui.module.broker;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class BrokerBrowserView extends PelmedorFXMLView {

    @Inject
    public BrokerBrowserView(CrmShell shell) {
        super(shell);
    }

    public BrokerBrowserController getController() {
        return (BrokerBrowserController) getPresenter();
    }
}
