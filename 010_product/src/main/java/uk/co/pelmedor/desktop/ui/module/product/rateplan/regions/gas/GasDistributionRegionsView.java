/*
 * Singleton FXML view for the gas distribution regions list; getController casts the presenter, so
 * the FXML must name GasDistributionRegionsController as its controller.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.gas;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class GasDistributionRegionsView extends PelmedorFXMLView {

    @Inject
    public GasDistributionRegionsView(CrmShell shell) {
        super(shell);
    }

    @Override
    public GasDistributionRegionsController getController() {
        return (GasDistributionRegionsController) getPresenter();
    }

}
