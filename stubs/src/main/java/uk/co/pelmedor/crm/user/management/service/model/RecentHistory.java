// Stand-in for the maker's model RecentHistory (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

import java.time.ZonedDateTime;

public class RecentHistory {

    private ZonedDateTime date;
    private String subtitle;
    private String title;
    private String value;

    public ZonedDateTime getDate() {
        return date;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
