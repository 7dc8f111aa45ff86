/*
 * Singleton session view for the customer module whose displayed session always follows the
 * module's selected session, with its own style class for CSS.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;

@Singleton
public class CustomerSessionView extends SessionView<CustomerSession> {

    @Inject
    public CustomerSessionView(CrmShell crmShell, CustomerManagementModule module) {
        super(crmShell);

        // While bound, the session property cannot be set directly.
        sessionProperty().bind(module.selectedSessionProperty());

        getStyleClass().add("customer-session-view");
    }
}
