/*
 * Loads the FXML-backed electricity rate plan detail screen inside the shell, and hands out its
 * presenter cast to ElectricityRatePlanDetailController.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class ElectricityRatePlanDetailView extends PelmedorFXMLView {

    @Inject
    public ElectricityRatePlanDetailView(CrmShell shell) {
        super(shell);
    }

    public ElectricityRatePlanDetailController getController() {
        return (ElectricityRatePlanDetailController) getPresenter();
    }
}
