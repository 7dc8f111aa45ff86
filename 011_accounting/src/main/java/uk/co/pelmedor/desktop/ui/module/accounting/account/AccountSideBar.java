/*
 * Small sidebar for an account session that names itself after the account's id.
 */
package uk.co.pelmedor.desktop.ui.module.accounting.account;

import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.SmallSideBar;
import uk.co.pelmedor.desktop.ui.module.accounting.AccountSession;
import uk.co.pelmedor.desktop.ui.module.accounting.model.Account;
import uk.co.pelmedor.desktop.ui.module.accounting.model.AccountStatus;

@Singleton
public class AccountSideBar extends SmallSideBar<AccountSession, Account, AccountStatus> {
  @Override
  protected void loadData(Account account) {
    // For an account whose id is 42, the name becomes "#42". A null account throws
    // NullPointerException here.
    setName("#" + account.getId());
  }
}
