/*
 * Time bucket sizes for grouping data, each carrying a descriptive label returned by getDesc.
 */
package uk.co.pelmedor.desktop.crmshell;

public enum Granularity {

    HOURLY("Hour of Day"),
    DAILY("Day of Month"),
    WEEKLY("Week of Year"),
    MONTHLY("Month"),
    YEARLY("Year");

    private final String desc;

    Granularity(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
