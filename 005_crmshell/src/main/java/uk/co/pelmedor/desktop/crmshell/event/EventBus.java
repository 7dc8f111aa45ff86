package uk.co.pelmedor.desktop.crmshell.event;

/**
 * The shell's single event bus, handed out by {@link EventBusUtil}; nothing in the program posts
 * to it or subscribes to it yet.
 */
public class EventBus {
}
