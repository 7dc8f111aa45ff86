/*
 * Singleton FXML view for the gas rate plan detail screen. getController casts its presenter to
 * GasRatePlanDetailController, so the loaded FXML must use that controller class.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.gas;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class GasRatePlanDetailView extends PelmedorFXMLView {

    @Inject
    public GasRatePlanDetailView(CrmShell shell) {
        super(shell);
    }

    public GasRatePlanDetailController getController() {
        return (GasRatePlanDetailController) getPresenter();
    }

}
