/*
 * Extends SectionPane so that its nodes show an optional top node followed by a
 * CrmSegmentedButton. Toggle buttons in toggleButtons are copied into the segmented button and
 * kept in sync, and the toggle group follows the segmented button's group. updateView sets the
 * pane's nodes; it runs once at construction and again on every change of top.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

import uk.co.pelmedor.desktop.crmshell.CrmSegmentedButton;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;

public class SectionPaneWithSegmentedButton extends SectionPane {

    private final CrmSegmentedButton segmentedButton = new CrmSegmentedButton();

    public SectionPaneWithSegmentedButton() {
        getStyleClass().add("header-box");

        // The property follows the segmented button's group and replaces the default new
        // ToggleGroup. While it is bound, setToggleGroup throws, since JavaFX refuses to set a
        // bound property.
        toggleGroupProperty().bind(segmentedButton.toggleGroupProperty());

        // The content binding copies toggleButtons into the segmented button and mirrors later
        // adds, removes and list replacement. It copies one way only, so add buttons through
        // getToggleButtons.
        Bindings.bindContent(segmentedButton.getButtons(), toggleButtonsProperty());

        top.addListener(it -> updateView());

        updateView();
    }

    private final ObjectProperty<Node> top = new SimpleObjectProperty<>(this, "top");

    public Node getTop() {
        return top.get();
    }

    public ObjectProperty<Node> topProperty() {
        return top;
    }

    public void setTop(final Node top) {
        this.top.set(top);
    }

    /**
     * setAll rebuilds the node list, so the top node comes first when set and the segmented button
     * is always present.
     */
    private void updateView() {
        Node top = getTop();
        if (top != null) {
            getNodes().setAll(top, segmentedButton);
        } else {
            getNodes().setAll(segmentedButton);
        }
    }

    /**
     * Default group, replaced by the binding in the constructor.
     */
    private final ObjectProperty<ToggleGroup> toggleGroup = new SimpleObjectProperty<>(this, "toggleGroup", new ToggleGroup());

    public ToggleGroup getToggleGroup() {
        return toggleGroup.get();
    }

    public ObjectProperty<ToggleGroup> toggleGroupProperty() {
        return toggleGroup;
    }

    public void setToggleGroup(final ToggleGroup toggleGroup) {
        this.toggleGroup.set(toggleGroup);
    }

    private final ListProperty<ToggleButton> toggleButtons = new SimpleListProperty<>(this, "toggleButtons", FXCollections.observableArrayList());

    public ObservableList<ToggleButton> getToggleButtons() {
        return toggleButtons.get();
    }

    public ListProperty<ToggleButton> toggleButtonsProperty() {
        return toggleButtons;
    }

    public void setToggleButtons(final ObservableList<ToggleButton> toggleButtons) {
        this.toggleButtons.set(toggleButtons);
    }

}
