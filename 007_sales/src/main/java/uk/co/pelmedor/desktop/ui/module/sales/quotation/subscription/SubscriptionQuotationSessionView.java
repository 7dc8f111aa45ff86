/*
 * Singleton view showing whichever subscription quotation session the sales module currently has
 * selected, tagged with its own style class.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.subscription;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.product.subscription.SubscriptionSession;
import uk.co.pelmedor.desktop.ui.module.sales.SalesManagementModule;

@Singleton
public class SubscriptionQuotationSessionView extends SessionView<SubscriptionSession> {

    @Inject
    public SubscriptionQuotationSessionView(CrmShell shell,
                                            SalesManagementModule module) {
        super(shell);
        // Binding, rather than copying once, makes the view follow every later change of the
        // module's selected session.
        sessionProperty().bind(module.selectedSubscriptionQuotationSessionProperty());
        getStyleClass().add("subscription-session-view");
    }
}
