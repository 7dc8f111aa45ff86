/*
 * Base for the electricity tariff controllers, tied to the electricity tariff session type, giving
 * subclasses injected product, rate plan and module services. The fields are filled by injection
 * after construction, so subclasses should only use them once the controller has been set up.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.electricity;

import jakarta.inject.Inject;

import uk.co.pelmedor.crm.product.management.client.ElectricityProductsService;
import uk.co.pelmedor.crm.product.management.client.RatePlansService;
import uk.co.pelmedor.crm.product.management.model.ElectricityTariff;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;

public abstract class AbstractElectricityTariffSessionController extends SessionController<ElectricityTariff, ElectricityTariffSession> {

  @Inject
  protected ElectricityProductsService electricityProductsService;

  @Inject
  protected RatePlansService ratePlansService;

  @Inject
  protected ProductManagementModule module;
}
