/*
 * Ties the generic rate plan side bar to the electricity session and rate plan types, and adds
 * nothing else.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity;

import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.desktop.ui.module.product.RatePlanSideBar;

public class ElectricityRatePlanSideBar extends RatePlanSideBar<ElectricityRatePlanSession, ElectricityRatePlan> {

}
