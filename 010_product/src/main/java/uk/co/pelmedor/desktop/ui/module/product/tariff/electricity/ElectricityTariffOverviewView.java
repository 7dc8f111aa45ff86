/*
 * A singleton shell view for the electricity tariff overview, whose presenter is given back typed
 * as ElectricityTariffOverviewController.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.electricity;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class ElectricityTariffOverviewView extends PelmedorFXMLView {


  @Inject
  public ElectricityTariffOverviewView(CrmShell shell) {
    super(shell);
  }

  /**
   * The cast only succeeds if the presenter created for this view really is an
   * ElectricityTariffOverviewController.
   */
  public ElectricityTariffOverviewController getController() {
    return (ElectricityTariffOverviewController) getPresenter();
  }
}
