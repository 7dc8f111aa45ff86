// Stand-in for the maker's model RegistrationStatusUpdate (uk.co.pelmedor.crm.event.management.model).
package uk.co.pelmedor.crm.event.management.model;

import java.time.ZonedDateTime;

public class RegistrationStatusUpdate {

    private String direction;
    private String flowName;
    private String message;
    private String receivedfrom;
    private String sentTo;
    private String status;
    private String summary;
    private ZonedDateTime time;
    private String user;

    public String getDirection() {
        return direction;
    }

    public String getFlowName() {
        return flowName;
    }

    public String getMessage() {
        return message;
    }

    public String getReceivedfrom() {
        return receivedfrom;
    }

    public String getSentTo() {
        return sentTo;
    }

    public String getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public ZonedDateTime getTime() {
        return time;
    }

    public String getUser() {
        return user;
    }
}
