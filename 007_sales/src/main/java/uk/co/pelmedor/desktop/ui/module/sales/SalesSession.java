/*
 * Base class for sales sessions that adds a single Details page to the inherited page list when
 * constructed; showDetails makes that page visible.
 */
package uk.co.pelmedor.desktop.ui.module.sales;

import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.SessionPage;

public abstract class SalesSession<T, SELF extends SalesSession<T, SELF>> extends Session<T, SELF> {

    private final SessionPage detailsPage = new SessionPage("Details");

    protected SalesSession() {
        getPages().addAll(detailsPage);
    }

    public SessionPage getDetailsPage() {
        return detailsPage;
    }

    public void showDetails(){
        detailsPage.setVisible(true);
    }
}
