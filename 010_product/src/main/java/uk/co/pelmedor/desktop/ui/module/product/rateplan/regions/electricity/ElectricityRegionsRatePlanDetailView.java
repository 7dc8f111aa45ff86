/*
 * Injectable singleton FXML view built on the CRM shell. getController casts its presenter to the
 * regions rate plan detail controller, so that cast fails for any other presenter type.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.electricity;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class ElectricityRegionsRatePlanDetailView extends PelmedorFXMLView {

    @Inject
    public ElectricityRegionsRatePlanDetailView(CrmShell shell) {
        super(shell);
    }

    public ElectricityRegionsRatePlanDetailController getController() {
        return (ElectricityRegionsRatePlanDetailController) getPresenter();
    }
}
