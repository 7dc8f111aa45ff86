/*
 * Mutable notification built by chaining. create returns a new instance and each with-method
 * changes that same instance and returns it. Defaults are type INFORMATION, empty title and
 * message, and no auto-hide.
 */
package uk.co.pelmedor.desktop.shell;

import java.util.Objects;

public class ShellNotification {

    public enum NotificationType {
        WARNING,
        ERROR,
        INFORMATION
    }

    private NotificationType type = NotificationType.INFORMATION;
    private String title = "";
    private String message = "";
    private boolean autoHide;

    /**
     * Private, so instances come only from create.
     */
    private ShellNotification() {
    }

    public static ShellNotification create() {
        return new ShellNotification();
    }

    public NotificationType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAutoHide() {
        return autoHide;
    }

    /**
     * A null type is rejected with a NullPointerException, so the type is never null.
     */
    public ShellNotification withType(NotificationType type) {
        this.type = Objects.requireNonNull(type, "notification type can not be null");
        return this;
    }

    public ShellNotification withAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        return this;
    }

    /**
     * A null message is rejected, so getMessage never returns null.
     */
    public ShellNotification withMessage(String msg) {
        this.message = Objects.requireNonNull(msg, "message can not be null");
        return this;
    }

    /**
     * Unlike the message, a null title is accepted and stored as null.
     */
    public ShellNotification withTitle(String title) {
        this.title = title;
        return this;
    }
}
