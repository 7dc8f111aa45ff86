/*
 * Carries an entity, and optionally its earlier version, in a JavaFX event whose ANY type sits
 * directly under EventType.ROOT.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.util.Objects;

import javafx.event.Event;
import javafx.event.EventType;

public class EntityEvent<T> extends Event {
  public final static EventType<EntityEvent<?>> ANY = new EventType<>(EventType.ROOT, "ANY");

  private final T entity;
  private T oldEntity;

  public EntityEvent(EventType<? extends EntityEvent> eventType, T entity) {
    super(eventType);
    // A null entity throws NullPointerException here, so getEntity never returns null, while
    // oldEntity may stay null.
    this.entity = Objects.requireNonNull(entity);
  }

  public EntityEvent(EventType<? extends EntityEvent> eventType, T entity, T oldEntity) {
    this(eventType, entity);
    this.oldEntity = oldEntity;
  }

  public T getEntity() {
    return entity;
  }

  public T getOldEntity() {
    return oldEntity;
  }
}
