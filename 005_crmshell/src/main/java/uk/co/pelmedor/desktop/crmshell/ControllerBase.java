/*
 * A base for FXML controllers that receives the info bus and shell by field injection, tracks a
 * loading, saving or ready state that starts at READY, and can link to a parent controller.
 * initialize does nothing, leaving setup to subclasses that override it.
 */
package uk.co.pelmedor.desktop.crmshell;

import jakarta.inject.Inject;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.Initializable;

public class ControllerBase implements Initializable {

    @Inject
    protected InfoBus infoBus;

    @Inject
    public CrmShell shell;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // empty
    }

    public enum State {
        LOADING,
        SAVING,
        READY
    }

    private final ObjectProperty<State> state = new SimpleObjectProperty<>(this, "state", State.READY);

    public State getState() {
        return state.get();
    }

    public ObjectProperty<State> stateProperty() {
        return state;
    }

    public void setState(State state) {
        this.state.set(state);
    }

    protected boolean isLoading() {
        return getState().equals(State.LOADING);
    }

    protected boolean isSaving() {
        return getState().equals(State.SAVING);
    }

    /**
     * True only if this controller and every controller up the parent chain are READY. For
     * example, a READY child whose parent is SAVING reports false, while isLoading and isSaving
     * check only this controller.
     */
    protected boolean isReady() {
        return getState().equals(State.READY) && (getParentController() == null || getParentController().isReady());
    }

    private ControllerBase parentController;

    public void setParentController(ControllerBase parentController) {
        this.parentController = parentController;
    }

    public ControllerBase getParentController() {
        return parentController;
    }
}
