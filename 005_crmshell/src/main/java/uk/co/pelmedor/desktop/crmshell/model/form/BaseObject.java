/*
 * Base for objects with a fixed string id; subclasses implement withId returning their own type.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Objects;

public abstract class BaseObject<SELF extends BaseObject> {

    private final String id;

    protected BaseObject(String id) {
        // A null id throws NullPointerException here, so getId never returns null.
        this.id = Objects.requireNonNull(id, "id can not be null");
    }

    public abstract SELF withId(String id);

    public final String getId() {
        return id;
    }
}
