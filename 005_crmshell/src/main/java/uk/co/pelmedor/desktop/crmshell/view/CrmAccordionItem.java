/*
 * Holds one accordion section's state as JavaFX properties that an accordion can observe: a name,
 * a graphic, the content and an expanded flag. All accessors are final, so subclasses cannot
 * change how they read or write these properties.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

/**
 * One section of a {@link CrmAccordion}: a name and optional graphic for its header, and the
 * content shown while it is expanded.
 */
public class CrmAccordionItem {

    private final StringProperty name = new SimpleStringProperty(this, "name");

    public final StringProperty nameProperty() {
        return name;
    }

    private final ObjectProperty<Node> graphic = new SimpleObjectProperty<>(this, "graphic");

    public final Node getGraphic() {
        return graphic.get();
    }

    private final ObjectProperty<Node> content = new SimpleObjectProperty<>(this, "content");

    public final ObjectProperty<Node> contentProperty() {
        return content;
    }

    public final Node getContent() {
        return content.get();
    }

    /**
     * Starts false. isExpanded and setExpanded go straight to this property, so listeners on
     * expandedProperty see changes made through either.
     */
    private final BooleanProperty expanded = new SimpleBooleanProperty(this, "expanded");

    public final BooleanProperty expandedProperty() {
        return expanded;
    }

    public final boolean isExpanded() {
        return expanded.get();
    }

    public final void setExpanded(boolean expanded) {
        this.expanded.set(expanded);
    }
}
