/*
 * Singleton session view for gas regions rate plans whose session follows the product management
 * module's selected gas regions session through a one-way binding; it also adds the
 * rate-plan-session-view style class.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.gas;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;

@Singleton
public class GasRegionsRatePlanSessionView extends SessionView<GasRegionsRatePlansSession> {

    @Inject
    public GasRegionsRatePlanSessionView(CrmShell shell, ProductManagementModule module) {
        super(shell);
        sessionProperty().bind(module.selectedGasRegionsRatePlansSessionProperty());
        getStyleClass().add("rate-plan-session-view");
    }
}
