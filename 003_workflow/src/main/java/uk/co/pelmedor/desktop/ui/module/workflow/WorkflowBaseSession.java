package uk.co.pelmedor.desktop.ui.module.workflow;

import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.SessionPage;

/**
 * The base class for sessions in this module. It adds one details page to the session.
 */
public abstract class WorkflowBaseSession<T, SELF extends WorkflowBaseSession<T, SELF>> extends Session<T, SELF> {


    private final SessionPage detailsPage = new SessionPage("Details");

    /**
     * Creates a new session with a details page.
     */
    protected WorkflowBaseSession() {
        // Subclasses that declare their own details page take this one out again.
        getPages().addAll(detailsPage);
    }

    public SessionPage getDetailsPage() {
        return detailsPage;
    }

    public void showDetails() {
        detailsPage.setVisible(true);
    }
}
