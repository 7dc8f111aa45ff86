/*
 * Injectable singleton FXML view created with the shell; getController returns its presenter cast
 * to EventsController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.events;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class EventsView extends PelmedorFXMLView {

    @Inject
    public EventsView(CrmShell shell) {
        super(shell);
    }

    public EventsController getController() {
        return (EventsController) getPresenter();
    }
}
