/*
 * Singleton FXML view for gas regions rate plan details; getController casts the presenter, so the
 * FXML must name GasRegionsRatePlanDetailController as its controller.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.gas;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class GasRegionsRatePlanDetailView extends PelmedorFXMLView {

    @Inject
    public GasRegionsRatePlanDetailView(CrmShell shell) {
        super(shell);
    }

    @Override
    public GasRegionsRatePlanDetailController getController() {
        return (GasRegionsRatePlanDetailController) getPresenter();
    }

}
