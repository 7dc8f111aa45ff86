/*
 * JavaFX event that carries a notification's type, title and message; every instance uses the
 * single NOTIFICATION event type. The constructor does not check its values, so any of them may be
 * null.
 */
package uk.co.pelmedor.desktop.shell;

import javafx.event.Event;
import javafx.event.EventType;

import uk.co.pelmedor.desktop.shell.ShellNotification.NotificationType;

public class NotificationEvent extends Event {

    /**
     * Its supertype is Event.ANY, so handlers registered for Event.ANY also receive these events.
     */
    public static final EventType<NotificationEvent> NOTIFICATION = new EventType<>(Event.ANY, "NOTIFICATION");

    private final NotificationType notificationType;
    private final String title;
    private final String message;

    public NotificationEvent(NotificationType notificationType, String title, String message) {
        super(NOTIFICATION);
        this.notificationType = notificationType;
        this.title = title;
        this.message = message;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
