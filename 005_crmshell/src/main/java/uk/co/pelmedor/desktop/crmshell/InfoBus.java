/*
 * Delivers created, deleted and updated notifications for model objects to listeners registered
 * per class. Listeners are kept in a map from class to list; sendInfo looks up the object's
 * runtime class and then each superclass, calling every listener found synchronously on the
 * caller's thread. Each call gets its own InfoBusEvent carrying the new object, the previous one
 * for updates, and the event type.
 */
package uk.co.pelmedor.desktop.crmshell;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@Singleton
public class InfoBus {

    /**
     * Keyed by exact class; listeners registered for an interface are not found, since lookup only
     * walks the superclass chain.
     */
    private final Map<Class, List<InfoBusListener>> listenerMap = new HashMap<>();

    public enum EventType {
        CREATED, DELETED, UPDATED
    }

    public static class InfoBusEvent<T> {

        private final EventType type;

        private final T modelObject;

        private final T oldModelObject;

        /**
         * oldModelObject may be null; created and deleted always pass null for it.
         */
        public InfoBusEvent(T modelObject, T oldModelObject, EventType type) {
            this.modelObject = Objects.requireNonNull(modelObject, "model object can not be null");
            this.oldModelObject = oldModelObject;
            this.type = Objects.requireNonNull(type, "type can not be null");
        }

        public T getModelObject() {
            return modelObject;
        }

        public T getOldModelObject() {
            return oldModelObject;
        }

        public EventType getType() {
            return type;
        }

    }

    @FunctionalInterface
    public interface InfoBusListener<T> {
        void onInfoBusEvent(InfoBusEvent<T> event);
    }

    public <T> void registerListener(Class<T> clazz, InfoBusListener<T> listener) {
        // The same listener registered twice stays in the list twice and is called twice per
        // event.
        List<InfoBusListener> listenerList = listenerMap.computeIfAbsent(clazz, key -> new ArrayList<>());
        listenerList.add(listener);
    }

    public <T> void deregisterListener(Class<T> clazz, InfoBusListener<T> listener) {
        // Does nothing if the class was never registered; otherwise removes one matching entry.
        List<InfoBusListener> listenerList = listenerMap.get(clazz);
        if (listenerList != null) {
            listenerList.remove(listener);
        }
    }

    public void created(Object obj) {
        sendInfo(obj, null, EventType.CREATED);
    }

    public void deleted(Object obj) {
        sendInfo(obj, null, EventType.DELETED);
    }

    public void updated(Object obj, Object oldObject) {
        sendInfo(obj, oldObject, EventType.UPDATED);
    }

    private void sendInfo(Object object, Object oldObject, EventType type) {
        Objects.requireNonNull(object, "object can not be null");
        Class clazz = object.getClass();
        // For a Dog extending Animal, Dog's listeners run first, then Animal's, stopping before
        // Object, so listeners on Object.class never receive events.
        do {
            List<InfoBusListener> listeners = listenerMap.get(clazz);
            if (listeners != null) {
                listeners.forEach(l -> l.onInfoBusEvent(new InfoBusEvent(object, oldObject, type)));
            }
            clazz = clazz.getSuperclass();
        } while (!clazz.equals(Object.class));
    }

}
