/*
 * Drives the accounting area of the shell: it tracks the selected session, switches the module
 * screen by session type, opens account sessions and keeps a list of recently opened accounts in
 * the shell configuration. The listener on the selected session puts a session with no current
 * page on its start page. It then sets the screen to ACCOUNT_SESSION, mirroring the session in
 * selectedAccountSession, or to UNKNOWN_SESSION for any other type. saveState writes the recent
 * accounts' ids, and loadState fetches them back through AccountManagementService, with
 * loadingState keeping the reload from triggering a save.
 */
package uk.co.pelmedor.desktop.ui.module.accounting;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.desktop.crmshell.CrmModuleWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.util.EnvUtil;
import uk.co.pelmedor.desktop.ui.module.accounting.model.Account;
import uk.co.pelmedor.desktop.ui.module.accounting.service.AccountManagementService;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class AccountingModule extends CrmModuleWithSessionSupport<Session<?, ?>, AccountingModule> {

    /**
     * Screen keys passed to setScreen; AccountingModuleView matches ACCOUNT_SESSION to show the
     * account session view.
     */
    public static final String ACCOUNT_SESSION = "account-session";
    public static final String UNKNOWN_SESSION = "unknown";

    public AccountingModule() {
        super("Accounting");
        selectedSessionProperty().addListener(observable -> {
            Session<?, ?> session = getSelectedSession();
            if (session != null) {

                // A session shown for the first time has no page yet, so it is put on its start
                // page before the screen changes.
                if (session.getCurrentPage() == null) {
                    session.showStartPage();
                }

                if (session instanceof AccountSession as) {
                    selectedAccountSession.set(as);
                    setScreen(ACCOUNT_SESSION);
                } else {
                    setScreen(UNKNOWN_SESSION);
                }
            } else {
                selectedAccountSession.set(null);
            }
        });

        // Fields declared below are initialised before this constructor body runs, so the list
        // exists here; each change to it fires the weak save listener.
        recentlyOpenedAccounts.addListener(weakSaveConfigurationListener);
    }

    @Override public Ikon getIkon() {
        return CrmIcon.ACCOUNTING;
    }

    private final ReadOnlyObjectWrapper<AccountSession> selectedAccountSession =
            new ReadOnlyObjectWrapper<>(this, "selectedElectricityTariffSession");

    public AccountSession getSelectedAccountSession() {
        return selectedAccountSession.get();
    }

    public ReadOnlyObjectWrapper<AccountSession> selectedAccountSessionProperty() {
        return selectedAccountSession;
    }

    public void setSelectedAccountSession(AccountSession session) {
        this.selectedAccountSession.set(session);
    }

    public void showAccount(Account account) {
        // Selects the session getOrCreateSession returns for the account, passing it a factory
        // that builds one through AccountSession.of.
        setSelectedSession(
                getOrCreateSession(account, () -> AccountSession.of(getShell(), account)));
    }

    @Override public List<String> getModuleStylesheets() {
        List<String> stylesheets = new ArrayList<>();
        // requireNonNull makes a missing account.css fail here with a NullPointerException.
        stylesheets.add(
                Objects.requireNonNull(AccountingModule.class.getResource("account.css"))
                        .toExternalForm());

        return stylesheets;
    }

    @Override public boolean isImplemented() {
        // The module reports itself implemented only when EnvUtil.isDev returns true.
        return EnvUtil.isDev();
    }

    @Override public AccountingModuleView createView() {
        return getShell().getInstance(AccountingModuleView.class);
    }

    /******************************************************************
     *
     * Recently opened Accounts
     *
     ******************************************************************/

    private final ObservableList<Account> recentlyOpenedAccounts =
            FXCollections.observableArrayList();

    public final ObservableList<Account> getRecentlyOpenedAccounts() {
        return recentlyOpenedAccounts;
    }

    @Override public void saveState() {

        super.saveState();
        // Returns after the base save while state is being loaded, so a list filled during
        // loadState does not rewrite the stored ids.
        if (isLoadingState()) {
            return;
        }

        var configuration = getShell().getConfiguration();
        var moduleProperty = getModuleProperty();

        // Clearing the subtree first drops entries past the new end; with three saved accounts and
        // two now, account(2) would otherwise remain.
        configuration.clearTree(moduleProperty + ".recently-opened-accounts");

        ObservableList<Account> list = getRecentlyOpenedAccounts();
        for (int i = 0; i < list.size(); i++) {
            Account account = list.get(i);

            // Indexes give keys like <module>.recently-opened-accounts.account(0)[@id], then
            // account(1), in list order; a null id is stored as an empty string.
            String sessionProperty = moduleProperty + ".recently-opened-accounts.account(" + i + ")";
            configuration.setProperty(
                    sessionProperty + "[@id]", account.getId() != null ? account.getId() : "");
        }
    }

    @Override public void loadState() {
        super.loadState();

        // Loading Recently opened Accounts

        loadingState = true;
        try {
            var configuration = getShell().getConfiguration();
            var moduleProperty = getModuleProperty();
            // An absent key yields the empty default list, so no loads are created and nothing is
            // added.
            List<String> idList = configuration.getList(
                    String.class, moduleProperty + ".recently-opened-accounts.account[@id]", new ArrayList<>());
            Account[] accounts = new Account[idList.size()];
            ServiceInvocation<?>[] loads = new ServiceInvocation<?>[idList.size()];
            for (int i = 0; i < idList.size(); i++) {
                String id = idList.get(i);
                // A copy of i, because the success lambda may only capture effectively final
                // locals.
                int index = i;

                CrmShell shell = getShell();
                AccountManagementService accountManagementServices =
                        shell.getInstance(AccountManagementService.class);
                // Each id is fetched asynchronously, after loadingState has been reset, so each
                // account is held at its saved place until all the fetches are done.
                loads[i] = ServiceInvocation
                        .create(
                                "Loading recent accounts ...",
                                () -> accountManagementServices.getAccountById(id).execute())
                        .onSuccess(account -> accounts[index] = account);
            }
            // The loaded accounts are added in saved order, with loadingState set again so that the
            // additions trigger no save: the saved list stays as it was, failed loads included.
            getShell().executeInParallel(loads).whenComplete((result, exception) -> {
                loadingState = true;
                try {
                    // Example: ids a, b, c with b failing leave accounts [A, null, C], so the
                    // filter adds A and then C.
                    Arrays.stream(accounts).filter(Objects::nonNull).forEach(recentlyOpenedAccounts::add);
                } finally {
                    loadingState = false;
                }
            });
        } finally {
            loadingState = false;
        }
    }

}
