/*
 * FXML-backed view for the subscription overview pane, returning its presenter cast to
 * SubscriptionOverviewController so the session can wire sidebar actions and bind sessions.
 */
package uk.co.pelmedor.desktop.ui.module.product.subscription;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class SubscriptionOverviewView extends PelmedorFXMLView {

    @Inject
    public SubscriptionOverviewView(CrmShell crmShell) {
        super(crmShell);
    }

    public SubscriptionOverviewController getController() {
        return (SubscriptionOverviewController) getPresenter();
    }
}
