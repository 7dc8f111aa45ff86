/*
 * Shows whichever account session the accounting module has selected, as one shared injected view.
 */
package uk.co.pelmedor.desktop.ui.module.accounting.account;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.accounting.AccountSession;
import uk.co.pelmedor.desktop.ui.module.accounting.AccountingModule;

@Singleton
public class AccountSessionView extends SessionView<AccountSession> {

  @Inject
  public AccountSessionView(CrmShell shell, AccountingModule module) {
    super(shell);

    // Binding keeps the view's session in step with every later change of the module's selection,
    // not only its value at construction.
    sessionProperty().bind(module.selectedAccountSessionProperty());

    // Style class lets stylesheets target this view.
    getStyleClass().add("account-session-view");
  }
}
