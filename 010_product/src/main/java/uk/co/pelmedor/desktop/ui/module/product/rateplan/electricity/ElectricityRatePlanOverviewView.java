/*
 * Injectable view whose getController casts the base view's presenter to the electricity overview
 * controller, so callers can reach its accessors.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class ElectricityRatePlanOverviewView extends PelmedorFXMLView {

    @Inject
    public ElectricityRatePlanOverviewView(CrmShell shell) {
        super(shell);
    }

    public ElectricityRatePlanOverviewController getController() {
        return (ElectricityRatePlanOverviewController) getPresenter();
    }
}
