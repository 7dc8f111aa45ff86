package uk.co.pelmedor.desktop.crmshell;

/**
 * Callback that an editor uses to hand back an object of type T to be saved.
 */
public interface EditorContext<T> {

    void save(T object);
}
