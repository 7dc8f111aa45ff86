/*
 * Singleton side bar for gas rate plan sessions that adds nothing to RatePlanSideBar beyond fixing
 * its session and model types.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.gas;

import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.product.management.model.GasRatePlan;
import uk.co.pelmedor.desktop.ui.module.product.RatePlanSideBar;

@Singleton
public class GasRatePlanSideBar extends RatePlanSideBar<GasRatePlanSession, GasRatePlan> {

}
