/*
 * Subscription session type for quotations, adding nothing to the inherited SubscriptionSession.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.subscription;

import uk.co.pelmedor.desktop.ui.module.product.subscription.SubscriptionSession;

public class SubscriptionQuotationSession extends SubscriptionSession {

}
