/*
 * Status button offering every AccountStatus constant in declaration order, with each constant's
 * enum name, such as NEW, as its text.
 */
package uk.co.pelmedor.desktop.ui.module.accounting.account;

import uk.co.pelmedor.desktop.crmshell.StatusButton;
import uk.co.pelmedor.desktop.ui.module.accounting.model.AccountStatus;

public class AccountStatusButton extends StatusButton<AccountStatus> {

  public AccountStatusButton() {
    super(AccountStatus::name, AccountStatus.values());
  }
}
