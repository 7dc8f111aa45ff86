package uk.co.pelmedor.desktop.crmshell.event;

/**
 * Describe which thread to run the method annotated with {@link RunOn} on.
 */
public enum ThreadType {
    /**
     * run on the thread that sent it
     */
    POSTING,
    /**
     * run on a background (virtual) thread
     */
    VIRTUAL,
    /**
     * run on the JavaFx Application Thread
     */
    FX
}
