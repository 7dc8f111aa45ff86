/*
 * Swaps the pane's single child by loading status: the content for INIT and SUCCESS, a progress
 * indicator while LOADING and an error label on ERROR. The load, success and error methods only
 * set the status; invalidation subscriptions on status and content call updateView, which rebuilds
 * the children. A size property is mirrored as a lower-case style class.
 */
package uk.co.pelmedor.desktop.shell.controls;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.desktop.shell.util.UIUtil;

/**
 * Shows its content before any load and once loading succeeded; while loading a progress
 * indicator and after an error a message take its place.
 */
@DefaultProperty("content")
public class LoadingPane extends StackPane {

    public enum LoadingStatus {
        INIT,
        LOADING,
        SUCCESS,
        ERROR
    }

    public enum Size {
        MEDIUM,
        LARGE
    }

    private final ProgressIndicator progressIndicator = new ProgressIndicator();
    private final Label errorLabel = new Label();

    public LoadingPane() {
        this(null);
    }

    public LoadingPane(Node content) {
        getStyleClass().add("loading-pane");
        errorLabel.getStyleClass().add("error-label");
        // These subscriptions come before setContent so a non-null initial content is shown at
        // once; a null content changes nothing and the pane starts with no children.
        status.subscribe(this::updateView);
        this.content.subscribe(this::updateView);
        setContent(content);
        // The change subscription below fires only on later changes, so the default size's class
        // "medium" is added here; setSize(LARGE) then swaps "medium" for "large".
        UIUtil.addClassIfAbsent(this, size.get().name().toLowerCase());
        size.subscribe((oldSize, newSize) -> {
            if (oldSize != null) {
                getStyleClass().remove(oldSize.name().toLowerCase());
            }
            UIUtil.addClassIfAbsent(this, newSize.name().toLowerCase());
        });
    }

    private void updateView() {
        Node shown = switch (getStatus()) {
            case LOADING -> progressIndicator;
            case ERROR -> errorLabel;
            // A null status falls back to the content, as INIT and SUCCESS do.
            case null, default -> getContent();
        };
        // A scene graph child cannot be null, so missing content clears the children instead of
        // being set.
        if (shown == null) {
            getChildren().clear();
        } else {
            getChildren().setAll(shown);
        }
    }

    public final void load() {
        setStatus(LoadingStatus.LOADING);
    }

    public final void success() {
        setStatus(LoadingStatus.SUCCESS);
    }

    public final void error() {
        error("Loading failed.");
    }

    public final void error(String message) {
        // The text is set before the status so the label already holds the message when it is
        // shown.
        errorLabel.setText(message);
        setStatus(LoadingStatus.ERROR);
    }

    public final void error(Throwable exception) {
        // An exception with a null message leaves the label with no text.
        error(exception.getMessage());
    }

    private final ObjectProperty<LoadingStatus> status = new SimpleObjectProperty<>(this, "status", LoadingStatus.INIT);

    public final ObjectProperty<LoadingStatus> statusProperty() {
        return status;
    }

    public final LoadingStatus getStatus() {
        return status.get();
    }

    public final void setStatus(LoadingStatus status) {
        this.status.set(status);
    }

    private final ObjectProperty<Node> content = new SimpleObjectProperty<>(this, "content");

    public final Node getContent() {
        return content.get();
    }

    public final void setContent(Node content) {
        this.content.set(content);
    }

    private final ObjectProperty<Size> size = new SimpleObjectProperty<>(this, "size", Size.MEDIUM);

    public final void setSize(Size size) {
        this.size.set(size);
    }
}
