/*
 * Singleton view that shows whichever gas rate plan session the product management module has
 * selected. Its session property is bound to the module's selected gas rate plan session, and it
 * adds the rate-plan-session-view style class.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.gas;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;

@Singleton
public class GasRatePlanSessionView extends SessionView<GasRatePlanSession> {

    @Inject
    public GasRatePlanSessionView(CrmShell shell, ProductManagementModule module) {
        super(shell);
        sessionProperty().bind(module.selectedGasRatePlanSessionProperty());
        getStyleClass().add("rate-plan-session-view");
    }

}
