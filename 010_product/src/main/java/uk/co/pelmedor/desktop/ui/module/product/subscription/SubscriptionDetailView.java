/*
 * FXML-backed view for the subscription detail pane; getController casts the loaded presenter, so
 * the FXML must declare a SubscriptionDetailController.
 */
package uk.co.pelmedor.desktop.ui.module.product.subscription;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class SubscriptionDetailView extends PelmedorFXMLView {

    @Inject
    public SubscriptionDetailView(CrmShell shell) {
        super(shell);
    }

    public SubscriptionDetailController getController() {
        return (SubscriptionDetailController) getPresenter();
    }
}
