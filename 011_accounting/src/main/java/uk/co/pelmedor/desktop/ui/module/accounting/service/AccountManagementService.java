/*
 * Declares a lookup of one account by id, typed as a Retrofit Call yielding an Account.
 */
package uk.co.pelmedor.desktop.ui.module.accounting.service;

import retrofit2.Call;

import uk.co.pelmedor.desktop.ui.module.accounting.model.Account;

public class AccountManagementService {

    public Call<Account> getAccountById(String id) {
        return null;
    }
}
