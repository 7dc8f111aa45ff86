/*
 * Label that shows an edit icon on its right and, on a single primary click, calls the onEdit
 * handler. The icon is visible only when an onEdit handler is set and the label is either hovered
 * or set to always show it. The icon can be set directly as a node or through iconLiteral, which
 * is turned into a FontIcon. All three constructors call init, so the behaviour is the same
 * whichever one is used.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.shell.controls.CrmLabel;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class EditableLabel extends CrmLabel {

    public EditableLabel() {
        init();
    }

    public EditableLabel(String text) {
        super(text);
        init();
    }

    public EditableLabel(String text, Node graphic) {
        super(text, graphic);
        init();
    }

    private void init() {
        getStyleClass().add("editable-label");

        Label iconLabel = new Label();
        iconLabel.getStyleClass().add("icon-label");
        iconLabel.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        iconLabel.graphicProperty().bind(iconProperty());
        // Visible when (alwaysShowIcon or hover) is true and an onEdit handler exists, so a label
        // with no handler never shows the icon.
        iconLabel.visibleProperty().bind(alwaysShowIconProperty().or(hoverProperty()).and(onEditProperty().isNotNull()));

        setGraphic(iconLabel);
        setContentDisplay(ContentDisplay.RIGHT);

        addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
            // isStillSincePress ignores clicks that ended a drag. During a double-click only the
            // first click has a count of 1, so the handler runs once.
            if (evt.getButton().equals(MouseButton.PRIMARY) && evt.isStillSincePress()) {
                if (evt.getClickCount() == 1) {
                    edit();
                }
            }
        });

        // subscribe with a consumer also runs at once with the current value. A blank literal
        // leaves the current icon in place.
        iconLiteralProperty().subscribe(literal -> {
            if (StringUtils.isNotBlank(literal)) {
                setIcon(new FontIcon(literal));
            }
        });
    }

    private void edit() {
        EventHandler<ActionEvent> handler = getOnEdit();
        if (handler != null) {
            // The handler is called directly with a fresh ActionEvent rather than firing the event
            // through the scene.
            handler.handle(new ActionEvent());
        }
    }

    private final StringProperty iconLiteral = new SimpleStringProperty(this, "iconLiteral");

    public final String getIconLiteral() {
        return iconLiteral.get();
    }

    public final StringProperty iconLiteralProperty() {
        return iconLiteral;
    }

    public final void setIconLiteral(String iconLiteral) {
        this.iconLiteral.set(iconLiteral);
    }

    private final BooleanProperty alwaysShowIcon = new SimpleBooleanProperty(this, "alwaysShowIcon");

    public final boolean isAlwaysShowIcon() {
        return alwaysShowIcon.get();
    }

    public final BooleanProperty alwaysShowIconProperty() {
        return alwaysShowIcon;
    }

    public final void setAlwaysShowIcon(boolean alwaysShowIcon) {
        this.alwaysShowIcon.set(alwaysShowIcon);
    }

    /**
     * Each label gets its own FontIcon instance, since one node cannot sit in two places in the
     * scene graph.
     */
    private final ObjectProperty<Node> icon = new SimpleObjectProperty<>(this, "icon",
        new FontIcon(CrmIcon.EDIT));

    public final Node getIcon() {
        return icon.get();
    }

    public final ObjectProperty<Node> iconProperty() {
        return icon;
    }

    public final void setIcon(Node icon) {
        this.icon.set(icon);
    }

    private final ObjectProperty<EventHandler<ActionEvent>> onEdit = new ObjectPropertyBase<>() {
        @Override
        protected void invalidated() {
            // The handler is also registered as this node's ACTION handler, so any ActionEvent
            // fired at the label reaches it too.
            setEventHandler(ActionEvent.ACTION, get());
        }

        @Override
        public Object getBean() {
            return EditableLabel.this;
        }

        @Override
        public String getName() {
            return "onEdit";
        }
    };

    public final ObjectProperty<EventHandler<ActionEvent>> onEditProperty() {
        return onEdit;
    }

    public final void setOnEdit(EventHandler<ActionEvent> value) {
        onEditProperty().set(value);
    }

    public final EventHandler<ActionEvent> getOnEdit() {
        return onEditProperty().get();
    }
}
