/*
 * Singleton session view whose session follows the module's selected gas tariff session through a
 * one-way binding; it also adds a style class.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.gas;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;

@Singleton
public class GasTariffSessionView
    extends SessionView<GasTariffSession> {

    @Inject
    public GasTariffSessionView(CrmShell shell,
                                ProductManagementModule module) {
        super(shell);
        // Because the property is bound, setting the session directly would throw; change the
        // module's selection instead.
        sessionProperty().bind(module.selectedGasTariffSessionProperty());
        getStyleClass().add("gas-tariff-session-view");
    }
}
