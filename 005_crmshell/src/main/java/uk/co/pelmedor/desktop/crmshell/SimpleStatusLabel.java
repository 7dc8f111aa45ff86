/*
 * Label that renders a status as text plus style classes derived from its status category, with an
 * optional small circle graphic as a dot. The text comes from a replaceable string provider that
 * by default formats the enum constant name as spaced words. Listeners refresh the label when the
 * status or the provider changes, and a static factory wraps one label in a list cell.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.shape.Circle;
import javafx.util.Callback;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class SimpleStatusLabel<T extends Status> extends Label {

    /**
     * The default provider passes status.name() to the enum formatting helper.
     */
    private final ObjectProperty<Callback<T, String>> stringProvider =
            new SimpleObjectProperty<>(this, "stringProvider", status -> EnumUtil.formatEnumNameAsSpacedWords(status.name()));
    private final ObjectProperty<T> status = new SimpleObjectProperty<>(this, "status");

    public SimpleStatusLabel(boolean showDot, T status) {
        getStyleClass().add("simple-status-label");
        setWrapText(true);
        if (showDot) {
            Circle circle = new Circle();
            circle.setRadius(5);
            circle.getStyleClass().add("circle");
            setGraphic(circle);
        }

        // The initial call runs while status is still null and clears any category style classes.
        // The later setStatus then fires the listener only when a non-null status is given.
        statusProperty().addListener(it -> updateStyleAndText());
        updateStyleAndText();
        // A new provider re-renders the text right away, but only when both provider and status
        // are present.
        stringProvider.addListener(it -> {
            if (getStringProvider() != null && getStatus() != null) {
                setText(getStringProvider().call(getStatus()));
            }
        });

        setStatus(status);
    }

    public SimpleStatusLabel(boolean showDot) {
        this(showDot, null);
    }

    public SimpleStatusLabel(T status) {
        this(true, status);
    }

    public SimpleStatusLabel() {
        this(true);
    }

    public Callback<T, String> getStringProvider() {
        return stringProvider.get();
    }

    public ObjectProperty<Callback<T, String>> stringProviderProperty() {
        return stringProvider;
    }

    public void setStringProvider(Callback<T, String> stringProvider) {
        this.stringProvider.set(stringProvider);
    }

    /**
     * Text and category style are applied together from a non-null status; for null, only the
     * category style classes are removed.
     */
    private void updateStyleAndText() {
        T status = getStatus();
        if (status != null) {
            setText(getStringProvider().call(status));
            UIUtil.updateStyleFromEnum(this, status.getStatusCategory());
        } else {
            UIUtil.clearStylesByEnum(this, StatusCategory.class);
        }
    }

    public T getStatus() {
        return status.get();
    }

    public ObjectProperty<T> statusProperty() {
        return status;
    }

    public void setStatus(T status) {
        this.status.set(status);
    }

    /**
     * Each cell reuses one label for its whole life; empty cells and null items set the status to
     * null so category styles from a previous item are cleared.
     */
    public static <S extends Status> ListCell<S> listCell() {
        return new ListCell<>() {
            private final SimpleStatusLabel<S> statusLabel = new SimpleStatusLabel<>();
            {
                setGraphic(statusLabel);
                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            }
            @Override
            protected void updateItem(S status, boolean empty) {
                super.updateItem(status, empty);
                if (empty || status == null) {
                    statusLabel.setStatus(null);
                } else {
                    statusLabel.setStatus(status);
                }
            }
        };
    }
}
