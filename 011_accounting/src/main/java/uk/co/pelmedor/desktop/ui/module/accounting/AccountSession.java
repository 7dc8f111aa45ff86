/*
 * Models one open account in the shell and builds its details screen. A session is obtained with
 * of, which takes an instance from the shell's injector, then sets the account as model object and
 * its id as session id; the title then reads the account name. When createUI is asked for the
 * details page, one responsive pane is filled a single time with a sidebar, an overview and a
 * details view, all bound to the selected session, so they follow whichever account session is
 * current. Any other page goes to the base class.
 */
package uk.co.pelmedor.desktop.ui.module.accounting;

import com.dlsc.gemsfx.ResponsivePane;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.ui.module.accounting.account.AccountDetailsView;
import uk.co.pelmedor.desktop.ui.module.accounting.account.AccountOverviewView;
import uk.co.pelmedor.desktop.ui.module.accounting.account.AccountSideBar;
import uk.co.pelmedor.desktop.ui.module.accounting.model.Account;

public class AccountSession extends AccountingBaseSession<Account, AccountSession> {

    @Inject private Provider<AccountSideBar> accountSideBarProvider;
    @Inject private Provider<AccountOverviewView> accountOverviewViewProvider;
    @Inject private Provider<AccountDetailsView> accountDetailViewProvider;
    @Inject private Provider<DetailBorderPane> detailBorderPaneProvider;

    /**
     * Scoped as a singleton, so detailBorderPaneProvider hands out one shared pane and createUI
     * fills it only on the first request.
     */
    @Singleton
    private static class DetailBorderPane extends ResponsivePane {

        public DetailBorderPane() {
        }

    }

    private final SessionPage detailsPage;

    public AccountSession() {
        // This replaces the "Details" page the base constructor already added, so getPages holds
        // a single details entry and this one is shown first.
        getPages().remove(super.getDetailsPage());
        detailsPage = new SessionPage("Details");
        getPages().addAll(detailsPage);
        showPage(detailsPage);
    }

    /**
     * Returns the page made in this constructor, not the base class's, so the page checks in
     * createUI and showDetails match it.
     */
    @Override public SessionPage getDetailsPage() {
        return detailsPage;
    }

    @Override public void showDetails() {
        detailsPage.setVisible(true);
    }

    /******************************************************************
     *
     * APIs
     *
     ******************************************************************/

    public static AccountSession of(CrmShell shell, Account account) {
        AccountSession session = shell.getInstance(AccountSession.class);
        session.setModelObject(account);
        session.setId(account.getId());
        return session;
    }

    protected void reloadData() {
    }

    public void save(Consumer<Account> onSuccess) {
    }

    /**
     * Reads the name from the model object, so setModelObject must have run first, as it does in
     * of.
     */
    @Override public String getTitle() {
        return getAccount().getName();
    }

    public final Account getAccount() {
        return getModelObject();
    }

    @Override
    protected synchronized Node createUI(SessionPage page, ObjectProperty<AccountSession> selectedSession) {
        if (page == getDetailsPage()) {

            DetailBorderPane borderPane = detailBorderPaneProvider.get();

            // Content is null only before the first build; since the pane is shared, later calls
            // skip this block and return it as built, which is why createUI is synchronized.
            if (borderPane.getContent() == null) {

                AccountSideBar sideBar = accountSideBarProvider.get();
                AccountOverviewView overviewView = accountOverviewViewProvider.get();
                AccountDetailsView detailView = accountDetailViewProvider.get();

                // Binding to selectedSession rather than to this session lets the one set of views
                // show whichever account session is selected.
                sideBar.sessionProperty().bind(selectedSession);
                overviewView.getController().sessionProperty().bind(selectedSession);
                detailView.getController().sessionProperty().bind(selectedSession);

                borderPane.setSmallSidebar(sideBar);
                borderPane.setLargeSidebar(overviewView.getView());
                borderPane.setContent(detailView.getView());
            }

            return borderPane;

        }

        return super.createUI(page, selectedSession);
    }
}
