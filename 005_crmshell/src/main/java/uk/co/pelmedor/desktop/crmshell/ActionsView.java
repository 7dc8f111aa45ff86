/*
 * Holds an observable list of Action entries that ActionsViewSkin renders. Because actions is the
 * default property, FXML children go straight into that list. The add helpers build an Action from
 * a name, an icon, or both, plus a click handler, and append it to the end of the list.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.input.MouseEvent;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.desktop.crmshell.skins.ActionsViewSkin;

@DefaultProperty("actions")
public class ActionsView extends Control {

    public ActionsView() {
        getStyleClass().add("actions-view");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ActionsViewSkin(this);
    }

    private final ObservableList<Action> actions = FXCollections.observableArrayList();

    public ObservableList<Action> getActions() {
        return actions;
    }

    public void addAction(Action action) {
        actions.add(action);
    }

    /**
     * Fields that are not set keep the Action defaults: this method sets no icon, and
     * addIconAction sets no name.
     */
    public void addNamedAction(String name, EventHandler<MouseEvent> onClick) {
        Action action = new Action();
        action.setName(name);
        action.setOnClick(onClick);
        addAction(action);
    }

    public void addIconAction(Ikon icon, EventHandler<MouseEvent> onClick) {
        Action action = new Action();
        action.setIcon(icon);
        action.setOnClick(onClick);
        addAction(action);
    }

    public void addIconNamedAction(Ikon icon, String name, EventHandler<MouseEvent> onClick) {
        Action action = new Action();
        action.setIcon(icon);
        action.setName(name);
        action.setOnClick(onClick);
        addAction(action);
    }
}
