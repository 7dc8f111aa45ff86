/*
 * A singleton FXML-backed view whose getController exposes its presenter as a
 * SmartMeterDataController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class SmartMeterDataView extends PelmedorFXMLView {

  @Inject
  public SmartMeterDataView(CrmShell shell) {
    super(shell);
  }

  public SmartMeterDataController getController() {
    // Throws ClassCastException if the presenter is of any other type.
    return (SmartMeterDataController) getPresenter();
  }

}
