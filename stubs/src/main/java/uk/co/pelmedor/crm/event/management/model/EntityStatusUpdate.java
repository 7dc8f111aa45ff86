// Stand-in for the maker's model EntityStatusUpdate (uk.co.pelmedor.crm.event.management.model).
package uk.co.pelmedor.crm.event.management.model;

import java.time.ZonedDateTime;

public class EntityStatusUpdate<T> {

    private String action;
    private ZonedDateTime time;
    private String user;

    public String getAction() {
        return action;
    }

    public ZonedDateTime getTime() {
        return time;
    }

    public String getUser() {
        return user;
    }
}
