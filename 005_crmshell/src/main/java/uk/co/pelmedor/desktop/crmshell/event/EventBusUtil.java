package uk.co.pelmedor.desktop.crmshell.event;

/**
 * Helper class so we can have a single event bus providing
 * custom annotations.
 */
public class EventBusUtil {
    private EventBusUtil() {

    }

    /**
     * Created once at class load and shared by every caller.
     */
    private static final EventBus eventBus = new EventBus();

    public static EventBus getDefaultEventBus() {
        return eventBus;
    }
}
