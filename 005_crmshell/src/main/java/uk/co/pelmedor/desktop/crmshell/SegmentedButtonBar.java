/*
 * Defines a control that holds an observable list of buttons and leaves drawing them as one
 * segmented bar to SegmentedButtonBarSkin. Every constructor path ends in the list constructor,
 * which replaces a null list with an empty one. The control is not focus-traversable.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.skins.SegmentedButtonBarSkin;

public class SegmentedButtonBar extends Control {

    private final ObservableList<Button> buttons;

    public SegmentedButtonBar() {
        this((ObservableList<Button>)null);
    }

    public SegmentedButtonBar(Button... buttons) {
        // A null varargs array becomes an empty list. Otherwise the buttons are copied into a new
        // observable list.
        this(buttons == null ? FXCollections.observableArrayList() : FXCollections.observableArrayList(buttons));
    }

    public SegmentedButtonBar(ObservableList<Button> buttons) {
        getStyleClass().add("button-bar");

        // A non-null list is kept as given, so later changes made by the caller to that list reach
        // getButtons.
        this.buttons = buttons == null ? FXCollections.observableArrayList() : buttons;

        setFocusTraversable(false);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new SegmentedButtonBarSkin(this);
    }

    public final ObservableList<Button> getButtons() {
        return buttons;
    }
}
