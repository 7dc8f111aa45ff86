/*
 * A control that keeps an observable list of JavaFX Worker objects, such as Tasks or Services,
 * plus an optional factory that turns a worker into a graphic Node. ActivitiesViewSkin does the
 * rendering, and activities-view.css next to the class supplies the default styling.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.util.Callback;

import uk.co.pelmedor.desktop.crmshell.skins.ActivitiesViewSkin;

public class ActivitiesView<T extends Worker<?>> extends Control {


    public ActivitiesView() {
        getStyleClass().add("task-progress-view");
    }

    @Override
    public String getUserAgentStylesheet() {
        return getClass().getResource("activities-view.css").toExternalForm();
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ActivitiesViewSkin<>(this);
    }


    /**
     * Workers, customizable.
     */
    private final ObservableList<T> tasks = FXCollections.observableArrayList();

    public final ObservableList<T> getWorkers() {
        return tasks;
    }


    /**
     * The property is created lazily on first access. Until then the getter returns null without
     * creating it.
     */
    private ObjectProperty<Callback<T, Node>> graphicFactory;

    public final ObjectProperty<Callback<T, Node>> graphicFactoryProperty() {
        if (graphicFactory == null) {
            graphicFactory = new SimpleObjectProperty<>(this, "graphicFactory");
        }
        return graphicFactory;
    }

    public final Callback<T, Node> getGraphicFactory() {
        return graphicFactory == null ? null : graphicFactory.get();
    }

    public final void setGraphicFactory(Callback<T, Node> factory) {
        graphicFactoryProperty().set(factory);
    }
}
