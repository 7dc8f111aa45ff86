/*
 * Singleton FXML view for the broker instances screen. getController casts the presenter from
 * PelmedorFXMLView to BrokerInstancesController.
 */
package uk.co.pelmedor.desktop.ui.module.broker.instances;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class BrokerInstancesView extends PelmedorFXMLView {

    @Inject
    public BrokerInstancesView(CrmShell shell) {
        super(shell);
    }

    public BrokerInstancesController getController() {
        return (BrokerInstancesController) getPresenter();
    }

}
