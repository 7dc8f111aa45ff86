/*
 * Base for accounting sessions that adds one "Details" page to the session's pages on
 * construction; showDetails makes that page visible, and subclasses may replace it, as
 * AccountSession does.
 */
package uk.co.pelmedor.desktop.ui.module.accounting;

import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.SessionPage;

public abstract class AccountingBaseSession<T, SELF extends AccountingBaseSession<T, SELF>>
        extends Session<T, SELF> {

    private final SessionPage detailsPage;

    protected AccountingBaseSession() {
        detailsPage = new SessionPage("Details");
        getPages().addAll(detailsPage);
    }

    public SessionPage getDetailsPage() {
        return detailsPage;
    }

    public void showDetails() {
        detailsPage.setVisible(true);
    }

}
