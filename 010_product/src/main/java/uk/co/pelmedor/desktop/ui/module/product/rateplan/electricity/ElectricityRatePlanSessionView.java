/*
 * Singleton view whose session follows the product module's selected electricity rate plan session
 * through a one-way binding. It also adds a style class for the rate plan session view.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;

@Singleton
public class ElectricityRatePlanSessionView extends SessionView<ElectricityRatePlanSession> {

    @Inject
    public ElectricityRatePlanSessionView(CrmShell shell, ProductManagementModule module) {
        super(shell);

        sessionProperty().bind(module.selectedElectricityRatePlanSessionProperty());

        getStyleClass().add("rate-plan-session-view");
    }
}
