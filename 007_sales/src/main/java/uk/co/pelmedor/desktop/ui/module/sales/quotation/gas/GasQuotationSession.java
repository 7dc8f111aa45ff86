/*
 * Subclasses the gas rate-plan session without adding any state or behaviour.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.gas;

import uk.co.pelmedor.desktop.ui.module.product.rateplan.gas.GasRatePlanSession;

public class GasQuotationSession extends GasRatePlanSession {

}
