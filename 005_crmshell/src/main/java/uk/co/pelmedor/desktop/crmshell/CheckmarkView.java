/*
 * A small, non-focusable control that shows one of five statuses, draws itself through
 * CheckmarkViewSkin, and exposes the current status to CSS as a lowercase pseudo-class such as
 * :failure or :pending.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.skins.CheckmarkViewSkin;

public class CheckmarkView extends Control {

    public enum Status {
        NONE,
        SUCCESS,
        PENDING,
        FAILURE,
        ERROR
    }

    public CheckmarkView() {
        getStyleClass().add("check-mark-view");
        setFocusTraversable(false);
        // This constant has the same value as USE_PREF_SIZE, so the control is capped at its
        // preferred width and height.
        setMaxSize(BASELINE_OFFSET_SAME_AS_HEIGHT, BASELINE_OFFSET_SAME_AS_HEIGHT);

        // Clears all five pseudo-classes and then sets the current one, so only one stays active.
        // The initial NONE sets no pseudo-class, because the listener runs only on a change.
        status.addListener(it -> {
            for (var status : Status.values()) {
                applyPseudoState(status, false);
            }

            applyPseudoState(getStatus(), true);
        });
    }

    private void applyPseudoState(Status state, boolean active) {
        pseudoClassStateChanged(PseudoClass.getPseudoClass(state.name().toLowerCase()), active);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CheckmarkViewSkin(this);
    }

    private final ObjectProperty<Status> status = new SimpleObjectProperty<>(this, "status", Status.NONE);

    public Status getStatus() {
        return status.get();
    }

    public ObjectProperty<Status> statusProperty() {
        return status;
    }

    public void setStatus(Status status) {
        this.status.set(status);
    }
}
