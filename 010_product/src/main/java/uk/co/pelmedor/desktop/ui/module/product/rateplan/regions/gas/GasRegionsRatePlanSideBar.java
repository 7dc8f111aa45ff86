/*
 * Sidebar for gas regions rate plan sessions; its behaviour comes from RatePlanSideBar, typed to
 * the gas session and model.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.gas;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;
import uk.co.pelmedor.desktop.ui.module.product.RatePlanSideBar;

@Singleton
public class GasRegionsRatePlanSideBar extends RatePlanSideBar<GasRegionsRatePlansSession,GasRegionsRatePlans> {

}
