/*
 * Customer-session cell for the module's session strip. It passes the injected
 * CustomerManagementModule to the shared SessionStripCell base and adds a style class so
 * customer-specific CSS can target it.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.toolbar;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.SessionStripCell;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;

public class CustomerSessionStripCell extends SessionStripCell<CustomerSession> {

    @Inject
    public CustomerSessionStripCell(CustomerManagementModule module) {
        super(module);
        getStyleClass().add("customer-session-strip-cell");
    }
}
