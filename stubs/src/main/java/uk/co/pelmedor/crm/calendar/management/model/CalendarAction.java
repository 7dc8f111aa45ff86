// Stand-in for the maker's CalendarAction enum (uk.co.pelmedor.crm.calendar.management.model).
package uk.co.pelmedor.crm.calendar.management.model;

public enum CalendarAction {
    CREATE("Create");

    public final String displayName;

    CalendarAction(String displayName) {
        this.displayName = displayName;
    }
}
