/*
 * Singleton rate plan side bar specialised to electricity regions rate plan sessions and their
 * model, adding no behaviour of its own.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.electricity;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.desktop.ui.module.product.RatePlanSideBar;

@Singleton
public class ElectricityRegionsRatePlanSideBar
  extends RatePlanSideBar<ElectricityRegionsRatePlansSession, ElectricityRegionsRatePlans> {

}
