package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Base class for controllers that serve a session.
 * @param <T> the type of the model object of the served session
 * @param <S> the type of session that is served by this controller
 */
public abstract class SessionController<T, S extends Session<T, ?>> extends ControllerBase {

    /**
     * Reloads whenever the model object of the current session changes.
     */
    private final InvalidationListener modelObjectListener = it -> load(getSession().getModelObject());
    private final WeakInvalidationListener weakModelObjectListener = new WeakInvalidationListener(modelObjectListener);

    /**
     * Creates a new controller instance.
     */
    public SessionController() {

        // move the model object listener to the new session and load its model object
        session.addListener((observable, oldSession, newSession) -> {
            // updateSession is run in the LOADING state; READY is set again even if it throws.
            setState(State.LOADING);
            try {
                updateSession(oldSession, newSession);
            } finally {
                setState(State.READY);
            }

            // The listener is moved from the old session to the new one before loading, so only
            // the current session's changes trigger a load.
            if (oldSession != null) {
                oldSession.modelObjectProperty().removeListener(weakModelObjectListener);
            }
            if (newSession != null) {
                newSession.modelObjectProperty().addListener(weakModelObjectListener);
                load(newSession.getModelObject());
            } else {
                // With no session, load(null) still passes through LOADING and back to READY
                // without calling loadData.
                load(null);
            }
        });
    }

    /**
     * Triggers the loading of data related to the model object of the newly assigned session.
     */
    protected final void load(T data) {
        // loadData is skipped for null, but state still goes through LOADING and ends in READY
        // even if loadData throws.
        setState(State.LOADING);
        try {
            if (data != null) {
                loadData(data);
            }
        } finally {
            setState(State.READY);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    //  session
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Provides access to the currently selected session that is represented by this controller.
     */
    private final ObjectProperty<S> session = new SimpleObjectProperty<>(this, "session");

    public final ObjectProperty<S> sessionProperty() {
        return session;
    }

    public final S getSession() {
        return sessionProperty().get();
    }

    public final void setSession(S session) {
        this.session.set(session);
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Implementation Contract
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Loads the data from the given model object.
     *
     * @param modelObject     the model object
     */
    protected abstract void loadData(T modelObject);

    /**
     * Hook called when the session changes, before the model object listener moves; either
     * argument may be null.
     */
    protected void updateSession(S oldSession, S newSession) {
    }
}
