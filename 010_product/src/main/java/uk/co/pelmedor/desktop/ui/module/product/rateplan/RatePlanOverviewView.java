package uk.co.pelmedor.desktop.ui.module.product.rateplan;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

/**
 * The view that displays an overview of the selected rate plan.
 *
 */
public class RatePlanOverviewView extends PelmedorFXMLView {

    @Inject
    public RatePlanOverviewView(CrmShell shell) {
        super(shell);
    }

    /**
     * The cast assumes the presenter created from this view's FXML is a
     * RatePlanOverviewController.
     */
    public RatePlanOverviewController getController() {
        return (RatePlanOverviewController) getPresenter();
    }
}
