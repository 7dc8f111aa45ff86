// Stand-in for the maker's audit trail entry about a record of type T (uk.co.pelmedor.crm.event.management.model).
package uk.co.pelmedor.crm.event.management.model;

import java.time.ZonedDateTime;

public class EntityStatusUpdate<T> {

    private ZonedDateTime time;
    private String user;
    private String action;

    public ZonedDateTime getTime() {
        return time;
    }

    public String getUser() {
        return user;
    }

    public String getAction() {
        return action;
    }
}
