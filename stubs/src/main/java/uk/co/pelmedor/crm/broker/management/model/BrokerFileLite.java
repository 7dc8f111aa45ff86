// Stand-in for the maker's BrokerFileLite model (uk.co.pelmedor.crm.broker.management.model).
package uk.co.pelmedor.crm.broker.management.model;

import java.time.ZonedDateTime;

public class BrokerFileLite {
    private ZonedDateTime createdDate;

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }
}
