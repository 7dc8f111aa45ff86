/*
 * Abstract base that fixes the session controller's model and session types to electricity region
 * rate plans; it adds nothing else.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.electricity;

import uk.co.pelmedor.crm.product.management.model.ElectricityRegionsRatePlans;
import uk.co.pelmedor.desktop.crmshell.SessionController;

public abstract class AbstractElectricityRegionsRatePlanSessionController extends
  SessionController<ElectricityRegionsRatePlans, ElectricityRegionsRatePlansSession> {

}
