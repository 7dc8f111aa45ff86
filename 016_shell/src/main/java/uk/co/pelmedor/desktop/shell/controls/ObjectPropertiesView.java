/*
 * Defines a control that holds an arbitrary object and a Shell, both as JavaFX properties, and
 * leaves its rendering to ObjectPropertiesViewSkin, which JavaFX creates through createDefaultSkin
 * when no other skin is set.
 */
package uk.co.pelmedor.desktop.shell.controls;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.shell.skins.ObjectPropertiesViewSkin;

public class ObjectPropertiesView extends Control {
    private static final String DEFAULT_STYLE_CLASS = "object-properties-view";

    public ObjectPropertiesView() {
        getStyleClass().add(DEFAULT_STYLE_CLASS);
    }

    public ObjectPropertiesView(Object object) {
        // Chains to the no-arg constructor so the style class is added. The object property,
        // though declared below, is already initialised here because field initialisers run before
        // the constructor body.
        this();
        setObject(object);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ObjectPropertiesViewSkin(this);
    }

    /*********************
     * Properties        *
     *********************/

    private final ObjectProperty<Object> object =
            new SimpleObjectProperty<Object>(this, "object");

    public final Object getObject() {
        return object.get();
    }

    public final ObjectProperty<Object> objectProperty() {
        return object;
    }

    public final void setObject(Object object) {
        this.object.set(object);
    }

    private final ObjectProperty<Shell> shell =
            new SimpleObjectProperty<Shell>(this, "shell");

    public final Shell getShell() {
        return shell.get();
    }

    public final ObjectProperty<Shell> shellProperty() {
        return shell;
    }

    public final void setShell(Shell shell) {
        this.shell.set(shell);
    }
}
