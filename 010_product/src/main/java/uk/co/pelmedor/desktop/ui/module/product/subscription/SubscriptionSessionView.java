/*
 * Singleton view that always shows the module's selected subscription session, through a binding
 * set in its constructor, and adds a style class for CSS.
 */
package uk.co.pelmedor.desktop.ui.module.product.subscription;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;

@Singleton
public class SubscriptionSessionView extends SessionView<SubscriptionSession> {

    @Inject
    public SubscriptionSessionView(CrmShell shell, ProductManagementModule module) {
        super(shell);
        sessionProperty().bind(module.selectedSubscriptionSessionProperty());
        getStyleClass().add("subscription-session-view");
    }
}
