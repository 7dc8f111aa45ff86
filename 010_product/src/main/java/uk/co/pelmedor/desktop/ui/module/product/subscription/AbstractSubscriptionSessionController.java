/*
 * Base for subscription session controllers: each subclass gets an injected products service and
 * the product management module, on top of the session typing inherited from SessionController.
 */
package uk.co.pelmedor.desktop.ui.module.product.subscription;

import jakarta.inject.Inject;

import uk.co.pelmedor.crm.product.management.client.ProductsService;
import uk.co.pelmedor.crm.product.management.model.Subscription;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;

public abstract class AbstractSubscriptionSessionController extends SessionController<Subscription, SubscriptionSession> {

    @Inject
    protected ProductsService productsService;

    @Inject
    protected ProductManagementModule module;

}
