/*
 * A singleton FXML-backed reports view built with the shell; getController casts its presenter to
 * ReportsController, and any other presenter type throws ClassCastException.
 */
package uk.co.pelmedor.desktop.ui.module.reporting.view;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class ReportsView extends PelmedorFXMLView {

  @Inject
  public ReportsView(CrmShell shell) {
    super(shell);
  }

  public ReportsController getController() {
    return (ReportsController)getPresenter();
  }
}
