/*
 * Singleton FXML view for the create-organisation-certificate form. getController casts the
 * presenter, so the presenter must be a CreateOrgCertificateController or the cast throws.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.view.search;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class CreateOrgCertificateView extends PelmedorFXMLView {

  @Inject
  public CreateOrgCertificateView(CrmShell shell) {
    super(shell);
  }

  public CreateOrgCertificateController getController() {
    return (CreateOrgCertificateController) getPresenter();
  }
}
