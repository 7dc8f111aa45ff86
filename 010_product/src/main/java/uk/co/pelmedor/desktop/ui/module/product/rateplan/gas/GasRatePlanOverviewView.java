/*
 * Singleton FXML view for the gas rate plan overview panel. getController casts the presenter to
 * GasRatePlanOverviewController, which GasRatePlanSession uses to reach the nested overview
 * controller.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.gas;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class GasRatePlanOverviewView extends PelmedorFXMLView {

    @Inject
    public GasRatePlanOverviewView(CrmShell shell) {
        super(shell);
    }

    public GasRatePlanOverviewController getController() {
        return (GasRatePlanOverviewController) getPresenter();
    }
}
