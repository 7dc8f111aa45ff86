/*
 * Base for DCC sessions: the constructor adds one "Details" page and shows it, so every subclass
 * starts on that page.
 */
package uk.co.pelmedor.desktop.ui.module.dcc;

import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.SessionPage;

public abstract class DCCSession<T, SELF extends DCCSession> extends Session<T, SELF> {

    private final SessionPage detailsPage;

    public DCCSession() {
        detailsPage = new SessionPage("Details");
        getPages().addAll(detailsPage);
        showPage(detailsPage);
    }

    public SessionPage getDetailsPage() {
        return detailsPage;
    }

    public void showDetails() {
        // Sets visibility only; unlike the constructor, it does not call showPage.
        detailsPage.setVisible(true);
    }
}
