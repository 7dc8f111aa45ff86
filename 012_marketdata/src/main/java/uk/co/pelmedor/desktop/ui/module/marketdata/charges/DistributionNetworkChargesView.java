/*
 * A single FXML view for the charges screen; getController returns the presenter held by the base
 * class, cast to DistributionNetworkChargesController, which is how callers reach the charge list.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.charges;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class DistributionNetworkChargesView extends PelmedorFXMLView {

    @Inject
    public DistributionNetworkChargesView(CrmShell crmShell) {
        super(crmShell);
    }

    public DistributionNetworkChargesController getController() {
        return (DistributionNetworkChargesController) super.getPresenter();
    }
}
