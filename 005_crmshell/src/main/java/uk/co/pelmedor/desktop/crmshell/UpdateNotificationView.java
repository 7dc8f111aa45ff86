/*
 * A control that holds the text to show and its orientation; the drawing is done by its default
 * skin, UpdateNotificationViewSkin, which receives this control.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Orientation;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.skins.UpdateNotificationViewSkin;

/**
 * Shows when data was last updated, laid out horizontally or vertically.
 */
public class UpdateNotificationView extends Control {

    public UpdateNotificationView() {
        getStyleClass().add("update-notification-view");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new UpdateNotificationViewSkin(this);
    }

    /**
     * Null until set.
     */
    private final StringProperty text = new SimpleStringProperty(this, "text");

    public StringProperty textProperty() {
        return text;
    }

    public String getText() {
        return text.get();
    }

    public void setText(String text) {
        this.text.set(text);
    }

    /**
     * Starts horizontal; there is no setter, so it changes only through the property itself.
     */
    private final ObjectProperty<Orientation> orientation = new SimpleObjectProperty<>(this, "orientation", Orientation.HORIZONTAL);

    public ObjectProperty<Orientation> orientationProperty() {
        return orientation;
    }

    public Orientation getOrientation() {
        return orientation.get();
    }
}
