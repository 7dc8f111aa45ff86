/*
 * A label that shows only a 5-pixel-radius circle. Its style class follows the category of the
 * current status, so CSS decides the color. With a null status, every category style is removed.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.shape.Circle;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

/**
 * A status dot.
 */
public class StatusDot<T extends Status> extends Label {

    public StatusDot() {
        getStyleClass().add("status-dot");
        Circle circle = new Circle();
        circle.getStyleClass().add("circle");
        circle.setRadius(5);
        setGraphic(circle);
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // The listener handles later changes; the direct call below sets the style for the initial
        // null status.
        statusProperty().addListener((it) -> updateStyle());
        updateStyle();
    }

    /**
     * The no-argument constructor runs first, so its listener is already in place when the status
     * is set here and restyles the dot.
     */
    public StatusDot(T status) {
        this();
        setStatus(status);
    }

    private void updateStyle() {
        final T status = getStatus();
        if (status != null) {
            UIUtil.updateStyleFromEnum(this, status.getStatusCategory());
        } else {
            UIUtil.clearStylesByEnum(this, StatusCategory.class);
        }
    }

    private final ObjectProperty<T> status = new SimpleObjectProperty<>(this, "status");

    public T getStatus() {
        return status.get();
    }

    public ObjectProperty<T> statusProperty() {
        return status;
    }

    public void setStatus(T status) {
        this.status.set(status);
    }

}
