/*
 * Ties the account details screen to SessionController, with Account as the record type and
 * AccountSession as the session type. As a singleton, one instance serves every injection.
 */
package uk.co.pelmedor.desktop.ui.module.accounting.account;

import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.ui.module.accounting.AccountSession;
import uk.co.pelmedor.desktop.ui.module.accounting.model.Account;

@Singleton
public class AccountDetailsController extends SessionController<Account, AccountSession> {




    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

    }

    @Override
    protected void loadData(Account account) {
    }
}
