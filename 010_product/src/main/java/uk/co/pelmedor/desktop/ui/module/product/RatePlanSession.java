/*
 * Base session for the rate-plan kinds whose model object is a RatePlanLite.
 */
package uk.co.pelmedor.desktop.ui.module.product;

import uk.co.pelmedor.crm.product.management.model.RatePlanLite;

public abstract class RatePlanSession<T extends RatePlanLite, SELF extends RatePlanSession<T,SELF>> extends ProductSession<T, SELF>{

}
