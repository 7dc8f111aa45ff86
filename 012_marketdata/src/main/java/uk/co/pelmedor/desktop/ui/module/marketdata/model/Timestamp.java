/*
 * Base for market-data snapshots that records when a value was produced, in epoch milliseconds.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.model;

public class Timestamp {
    private long updateTimestamp;

    /**
     * Delegates to the other constructor, so subclasses built with no arguments get the current
     * wall-clock time.
     */
    public Timestamp() {
        this(System.currentTimeMillis());
    }

    public Timestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }
}
