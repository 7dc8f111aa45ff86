// Stand-in for the maker's model PaymentMandateEntityStatusUpdate (uk.co.pelmedor.crm.event.management.model).
package uk.co.pelmedor.crm.event.management.model;

import java.time.ZonedDateTime;

public class PaymentMandateEntityStatusUpdate {

    private ZonedDateTime time;

    public ZonedDateTime getTime() {
        return time;
    }
}
