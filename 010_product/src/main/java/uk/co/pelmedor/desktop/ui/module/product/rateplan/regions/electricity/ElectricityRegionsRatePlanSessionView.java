/*
 * Singleton session view whose session is bound one-way to the module's selected electricity
 * regions rate plans session. Changing the selection in the module changes what it shows, and it
 * adds a style class.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.electricity;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;

@Singleton
public class ElectricityRegionsRatePlanSessionView
  extends SessionView<ElectricityRegionsRatePlansSession> {

  @Inject
  public ElectricityRegionsRatePlanSessionView(CrmShell shell, ProductManagementModule module) {
    super(shell);
    sessionProperty().bind(module.selectedElectricityRegionsRatePlansSessionProperty());
    getStyleClass().add("rate-plan-session-view");
  }
}
