/*
 * Singleton FXML view for the gas regions rate plan overview; getController casts the presenter,
 * so the FXML must name GasRegionsRatePlanOverviewController as its controller.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.gas;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class GasRegionsRatePlanOverviewView extends PelmedorFXMLView {

    @Inject
    public GasRegionsRatePlanOverviewView(CrmShell shell) {
        super(shell);
    }

    @Override
    public GasRegionsRatePlanOverviewController getController() {
        return (GasRegionsRatePlanOverviewController) getPresenter();
    }

}
