/*
 * A single shared view that shows whichever electricity tariff session the product management
 * module has selected, because its session property is bound to the module's property, and it has
 * its own style class for stylesheet rules.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.electricity;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;

@Singleton
public class ElectricityTariffSessionView extends SessionView<ElectricityTariffSession> {

    @Inject
    public ElectricityTariffSessionView(CrmShell shell, ProductManagementModule module) {
        super(shell);

        sessionProperty().bind(module.selectedElectricityTariffSessionProperty());
        getStyleClass().add("electricity-tariff-session-view");
    }
}
