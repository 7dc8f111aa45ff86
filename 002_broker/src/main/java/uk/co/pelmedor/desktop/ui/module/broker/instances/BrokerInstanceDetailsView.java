/*
 * FXML view for the broker instance details screen, created once with the shell; getController
 * casts the loaded presenter to BrokerInstanceDetailsController.
 */
package uk.co.pelmedor.desktop.ui.module.broker.instances;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class BrokerInstanceDetailsView extends PelmedorFXMLView {

    @Inject
    public BrokerInstanceDetailsView(CrmShell shell) {
        super(shell);
    }

    public BrokerInstanceDetailsController getController() {
        return (BrokerInstanceDetailsController) getPresenter();
    }
}
