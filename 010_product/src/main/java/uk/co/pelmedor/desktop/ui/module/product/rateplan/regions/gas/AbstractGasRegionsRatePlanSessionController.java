/*
 * Common base for gas regions rate plan session controllers that fixes the model and session
 * types.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.gas;

import uk.co.pelmedor.crm.product.management.model.GasRegionsRatePlans;
import uk.co.pelmedor.desktop.crmshell.SessionController;

public abstract class AbstractGasRegionsRatePlanSessionController
        extends SessionController<GasRegionsRatePlans, GasRegionsRatePlansSession> {
}
