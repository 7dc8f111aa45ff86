/*
 * Holds a tab's name, header icon and content as observable properties, which TabPane binds its
 * header buttons and content area to; content is the FXML default property.
 */
package uk.co.pelmedor.desktop.shell.controls;

import javafx.beans.DefaultProperty;
import javafx.beans.NamedArg;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

/**
 * One page of a {@link TabPane}: a name and/or icon for its header button, and the content.
 */
@DefaultProperty("content")
public class Tab {

    /**
     * NamedArg lets FXML build a tab from its name attribute.
     */
    public Tab(@NamedArg("name") String name) {
        setName(name);
    }

    Tab(String name, Node icon, Node content) {
        this(name);
        // Set through the property because there is no icon setter; either name or icon may be
        // null.
        this.icon.set(icon);
        setContent(content);
    }

    private final StringProperty name = new SimpleStringProperty(this, "name");

    public final StringProperty nameProperty() {
        return name;
    }

    public final void setName(String name) {
        this.name.set(name);
    }

    private final ObjectProperty<Node> icon = new SimpleObjectProperty<>(this, "icon");

    public final ObjectProperty<Node> iconProperty() {
        return icon;
    }

    private final ObjectProperty<Node> content = new SimpleObjectProperty<>(this, "content");

    public final ObjectProperty<Node> contentProperty() {
        return content;
    }

    public final void setContent(Node content) {
        this.content.set(content);
    }
}
