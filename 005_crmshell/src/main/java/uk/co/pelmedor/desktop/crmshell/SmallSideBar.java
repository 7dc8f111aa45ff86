/*
 * A narrow vertical side bar for a session. It shows a status label and a name label rotated a
 * quarter turn, under a toggle that forces the enclosing ResponsivePane to show its large side
 * bar. Setting the session attaches a weak listener to that session's model object and calls the
 * abstract loadData. Subclasses are expected to fill the name and status properties from loadData.
 * markDirty flags the current session, so it needs a session to be set first.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.ResponsivePane;

import jakarta.inject.Inject;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.desktop.shell.controls.CrmLabel;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

/**
 * Narrow side bar showing the status and name of a session's model object,
 * with a button to force the large side bar display.
 */
public abstract class SmallSideBar<S extends Session<T, S>, T, ST extends Status> extends VBox {

    @Inject
    protected CrmShell shell;

    private final CrmLabel nameLabel;

    private final StatusLabel<ST> statusLabel;

    private ResponsivePane responsiveBorderPane;

    public SmallSideBar() {
        this.nameLabel = new CrmLabel("#----------");
        this.statusLabel = new StatusLabel<>(false);

        getStyleClass().add("small-side-bar");
        // This moves the model-object listener from the old session to the new one. It also loads
        // the new session's current model object right away, because the listener only fires on
        // later changes. Setting the session to null detaches the listener and loads nothing.
        sessionProperty().addListener((obs, oldSession, newSession) -> {
            if (oldSession != null) {
                oldSession.modelObjectProperty().removeListener(this.weakModelObjectChangedListener);
            }
            if (newSession != null) {
                newSession.modelObjectProperty().addListener(this.weakModelObjectChangedListener);
                loadData(newSession.getModelObject());
            }
        });
        setFillWidth(true);
        setAlignment(Pos.TOP_CENTER);
        ToggleButton maximizeButton = new ToggleButton();
        maximizeButton.setGraphic(new FontIcon());
        maximizeButton.getStyleClass().add("maximize-button");
        maximizeButton.setMaxWidth(Double.MAX_VALUE);
        // On the first click with a ResponsivePane ancestor, the button's state is pushed to the
        // pane before the bidirectional bind. The bind first copies the pane's value to the
        // button, so doing it the other way round would undo the click. Later clicks skip this
        // block and the binding keeps both sides in step. With no ancestor found yet, the field
        // stays null and the next click searches again.
        maximizeButton.setOnAction((event) -> {
            if (this.responsiveBorderPane == null) {
                this.responsiveBorderPane = getResponsivePane();
                if (this.responsiveBorderPane != null) {
                    this.responsiveBorderPane.setForceLargeSidebarDisplay(maximizeButton.isSelected());
                    maximizeButton.selectedProperty().bindBidirectional(this.responsiveBorderPane.forceLargeSidebarDisplayProperty());
                }
            }
        });

        nameLabel.setAlignment(Pos.CENTER);
        nameLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        nameLabel.getStyleClass().add("name-label");
        nameLabel.textProperty().bind(nameProperty());
        // A fresh Tooltip is built on every name change so the hover text always matches the name,
        // which may be cut off in the narrow label.
        nameProperty().addListener((it) -> {
            this.nameLabel.setTooltip(new Tooltip(getName()));
        });

        statusLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        statusLabel.statusProperty().bind(statusProperty());
        HBox hBox = new HBox(this.statusLabel, this.nameLabel);
        hBox.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        hBox.getStyleClass().add("rotated-box");
        // Rotating the row turns status plus name into vertical text. Wrapping it in a Group makes
        // the layout use the rotated bounds, so the VBox reserves vertical space for it.
        hBox.setRotate(-90);
        hBox.setFillHeight(true);
        Group group = new Group(hBox);
        getChildren().setAll(maximizeButton, group);
    }

    /**
     * This reads the session current when it fires, not the one it was attached to, so after a
     * session switch it loads from the new session.
     */
    private final InvalidationListener modelObjectChangedListener = (it) -> {
        T modelObject = getSession().getModelObject();
        loadData(modelObject);
    };

    protected abstract void loadData(T modelObject);

    /**
     * The weak wrapper stops the session's model-object property from keeping this side bar alive.
     * The strong listener field above keeps the wrapped listener reachable for the side bar's
     * lifetime.
     */
    private final WeakInvalidationListener weakModelObjectChangedListener = new WeakInvalidationListener(this.modelObjectChangedListener);

    public StatusLabel<ST> getStatusLabel() {
        return statusLabel;
    }

    /**
     * The optional reason only changes the debug log line; it then marks the current session
     * dirty.
     */
    protected void markDirty(String reason) {
        if (reason != null) {
            LoggingDomain.VIEW.debug("marking sidebar dirty, reason = " + reason + ", class = " + this.getClass().getSimpleName());
        } else {
            LoggingDomain.VIEW.debug("marking sidebar dirty, class = " + this.getClass().getSimpleName());
        }
        getSession().setDirty(true);
    }

    /**
     * This builds a graphic-only Label styled as an "icon-button" and stretched to the bar's full
     * width. Callers attach their own click handling.
     */
    protected Label createIconButton(Ikon icon) {
        final Label mapLabel = new Label();
        mapLabel.getStyleClass().add("icon-button");
        mapLabel.setMaxWidth(Double.MAX_VALUE);
        mapLabel.setGraphic(new FontIcon(icon));
        mapLabel.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        return mapLabel;
    }

    /**
     * This walks up the scene-graph parents and returns the nearest ResponsivePane. It returns
     * null if the bar is not yet in a scene graph or no ancestor is one.
     */
    private ResponsivePane getResponsivePane() {
        Parent parent = getParent();
        if (parent == null) {
            return null;
        }
        while (true) {
            if (parent instanceof ResponsivePane) {
                return (ResponsivePane) parent;
            }
            parent = parent.getParent();
            if (parent == null) {
                return null;
            }
        }
    }

    private final ObjectProperty<S> session = new SimpleObjectProperty<>(this, "session");

    public S getSession() {
        return session.get();
    }

    public ObjectProperty<S> sessionProperty() {
        return session;
    }

    public void setSession(S session) {
        this.session.set(session);
    }

    private final ObjectProperty<T> modelObject = new SimpleObjectProperty<>(this, "modelObject");

    public T getModelObject() {
        return modelObject.get();
    }

    public ObjectProperty<T> modelObjectProperty() {
        return modelObject;
    }

    public void setModelObject(T modelObject) {
        this.modelObject.set(modelObject);
    }

    private final ObjectProperty<ST> status = new SimpleObjectProperty<>(this, "status");

    public final Status getStatus() {
        return this.status.get();
    }

    public final ObjectProperty<ST> statusProperty() {
        return this.status;
    }

    public final void setStatus(ST status) {
        this.status.set(status);
    }

    private final StringProperty name = new SimpleStringProperty(this, "id");

    public final String getName() {
        return this.name.get();
    }

    public final StringProperty nameProperty() {
        return this.name;
    }

    public final void setName(String name) {
        this.name.set(name);
    }

}
