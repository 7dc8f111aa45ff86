/*
 * A check-box group control for form Value items, otherwise laid out like MultiCheckBoxControl but
 * with no label converter. Its properties hold the candidate values, the selected subset, the
 * CheckBox nodes and the orientation; the skin builds and syncs the boxes.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.crmshell.skins.MultiValueCheckBoxControlSkin;

public class MultiValueCheckBoxControl extends Control {
    public MultiValueCheckBoxControl(Orientation orientation) {
        setOrientation(orientation);
        // Tab focus passes over the control itself.
        setFocusTraversable(false);
    }

    /**
     * Starts empty and holds the CheckBox nodes, kept apart from the Value items they represent.
     */
    private final ListProperty<CheckBox> checkBoxes = new SimpleListProperty<>(
            this, "checkBoxes", FXCollections.observableArrayList());

    public ObservableList<CheckBox> getCheckBoxes() {
        return checkBoxes.get();
    }

    public ListProperty<CheckBox> checkBoxesProperty() {
        return checkBoxes;
    }

    public void setCheckBoxes(ObservableList<CheckBox> checkBoxes) {
        this.checkBoxes.set(checkBoxes);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new MultiValueCheckBoxControlSkin(this);
    }

    private final ObjectProperty<Orientation> orientation = new SimpleObjectProperty<>(
            this, "orientation", Orientation.VERTICAL);

    public Orientation getOrientation() {
        return orientation.get();
    }

    public ObjectProperty<Orientation> orientationProperty() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation.set(orientation);
    }

    /**
     * Created without a bean or name, unlike checkBoxes and orientation.
     */
    private final ListProperty<Value> values = new SimpleListProperty<>(FXCollections.observableArrayList());

    public ListProperty<Value> valuesProperty() {
        return values;
    }

    public ObservableList<Value> getValues() {
        return values.get();
    }

    public void setValues(ObservableList<Value> values) {
        this.values.set(values);
    }

    /**
     * Replacing the list fires listeners on this property, but adding or removing items does not;
     * watch the list returned by getSelectedValues for those changes.
     */
    private final ObjectProperty<ObservableList<Value>> selectedValues =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public ObjectProperty<ObservableList<Value>> selectedValuesProperty() {
        return selectedValues;
    }

    public ObservableList<Value> getSelectedValues() {
        return selectedValues.get();
    }

    public void setSelectedValues(ObservableList<Value> selectedValues) {
        this.selectedValues.set(selectedValues);
    }
}
