/*
 * Renders a MultiValueCheckBoxControl as one checkbox per Value, laid out in a row or a column
 * according to the control's orientation. The control's selected values are kept in step with the
 * boxes. buildView runs at construction and again whenever the orientation or values property is
 * invalidated, replacing both the pane and the control's checkbox list. Each box takes its label
 * and its node id from the Value itself.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.beans.InvalidationListener;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.control.CheckBox;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.crmshell.view.MultiValueCheckBoxControl;

public class MultiValueCheckBoxControlSkin extends SkinBase<MultiValueCheckBoxControl> {

    public MultiValueCheckBoxControlSkin(MultiValueCheckBoxControl control) {
        super(control);
        InvalidationListener buildListener = observable -> buildView();
        control.orientationProperty().addListener(buildListener);
        control.valuesProperty().addListener(buildListener);
        buildView();
    }

    private void buildView() {
        MultiValueCheckBoxControl control = getSkinnable();
        // Clearing first means getCheckBoxes holds only the boxes of the current build.
        control.getCheckBoxes().clear();

        Pane pane;
        if (control.getOrientation().equals(Orientation.HORIZONTAL)) {
            pane = new HBox();
            ((HBox) pane).setFillHeight(true);
        } else {
            pane = new VBox();
            ((VBox) pane).setFillWidth(true);
        }
        pane.getStyleClass().add("container");

        control.getValues().forEach(value -> {
            CheckBox checkBox = new CheckBox(value.getLabel());
            // The node id is the Value's id, so each box carries the id of the value it stands
            // for.
            checkBox.setId(value.getId());
            checkBox.disableProperty().bind(control.disabledProperty());
            // Adds the value at most once when its box is ticked and removes it when the box is
            // unticked. The property is then set to null and back to the same list, so listeners
            // on selectedValues fire even though the list instance has not changed.
            checkBox.selectedProperty().addListener((InvalidationListener) observable -> {
                if (checkBox.isSelected()) {
                    if (! control.getSelectedValues().contains(value)) {
                        control.getSelectedValues().add(value);
                    }
                } else {
                    control.getSelectedValues().remove(value);
                }
                ObservableList<Value> selection = control.getSelectedValues();
                control.setSelectedValues(null);
                control.setSelectedValues(selection);
            });
            pane.getChildren().add(checkBox);
            control.getCheckBoxes().add(checkBox);
            // Ticking a box here runs the listener above. That listener finds the value already
            // present, adds nothing, and only re-fires the property.
            if (control.getSelectedValues().contains(value)) {
                checkBox.setSelected(true);
            }
        });

        // setAll swaps out the previous pane in one step, so a rebuild never shows two panes.
        getChildren().setAll(pane);
    }
}
