/*
 * A singleton shell view for electricity tariff details, whose presenter is given back typed as
 * ElectricityTariffDetailController.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.electricity;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class ElectricityTariffDetailView extends PelmedorFXMLView {

  @Inject
  public ElectricityTariffDetailView(CrmShell shell) {
    super(shell);
  }

  /**
   * The cast only succeeds if the presenter created for this view really is an
   * ElectricityTariffDetailController.
   */
  public ElectricityTariffDetailController getController() {
    return (ElectricityTariffDetailController) getPresenter();
  }
}
