// Stand-in for the maker's audit trail entry about a payment mandate (uk.co.pelmedor.crm.event.management.model).
package uk.co.pelmedor.crm.event.management.model;

import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;

public class PaymentMandateEntityStatusUpdate extends EntityStatusUpdate<PaymentMandate> {
}
