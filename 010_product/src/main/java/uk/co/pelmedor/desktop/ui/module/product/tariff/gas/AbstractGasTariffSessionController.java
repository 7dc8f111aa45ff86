/*
 * Base for gas tariff session controllers, typed to gas tariffs and gas tariff sessions, giving
 * every subclass the gas products service, the rate plans service and the product management
 * module through field injection.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.gas;

import jakarta.inject.Inject;

import uk.co.pelmedor.crm.product.management.client.GasProductsService;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.GasTariff;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;

public abstract class AbstractGasTariffSessionController extends SessionController<GasTariff, GasTariffSession> {

    @Inject
    protected GasProductsService gasProductsService;

    @Inject
    protected RatePlansService ratePlansService;

    @Inject
    protected ProductManagementModule module;
}
