/*
 * Provides the transmission network charges screen as one injected view that passes the shell to
 * its base FXML view and returns the presenter typed as TransmissionNetworkChargesController.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.charges;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class TransmissionNetworkChargesView extends PelmedorFXMLView {

    @Inject
    public TransmissionNetworkChargesView(CrmShell shell) {
        super(shell);
    }

    public TransmissionNetworkChargesController getController() {
        return (TransmissionNetworkChargesController) super.getPresenter();
    }
}
