/*
 * A generic check-box group control whose state is held entirely in properties for its skin: the
 * candidate values, the selected subset, the CheckBox nodes, a StringConverter for labels, and the
 * layout orientation. The constructor only sets the orientation; turning values into boxes and
 * keeping selectedValues up to date is the skin's job.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import com.dlsc.gemsfx.util.SimpleStringConverter;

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
import javafx.util.StringConverter;

import uk.co.pelmedor.desktop.crmshell.skins.MultiCheckBoxControlSkin;

public class MultiCheckBoxControl<T> extends Control {

    /**
     * The given orientation replaces the VERTICAL default; unlike the other controls here, no
     * style class is added.
     */
    public MultiCheckBoxControl(Orientation orientation) {
        setOrientation(orientation);
    }

    /**
     * Starts empty; it holds the CheckBox nodes, separate from the values list.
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
        return new MultiCheckBoxControlSkin<>(this);
    }

    /**
     * A raw StringConverter, so any converter type can be set without a compile-time check against
     * T. The default comes from GemsFX's SimpleStringConverter.
     */
    private final ObjectProperty<StringConverter> converter =
            new SimpleObjectProperty<>(this, "converter", new SimpleStringConverter());

    public StringConverter getConverter() {
        return converter.get();
    }

    public ObjectProperty<StringConverter> converterProperty() {
        return converter;
    }

    public void setConverter(StringConverter converter) {
        this.converter.set(converter);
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
     * Created without a bean or name, unlike the properties above.
     */
    private final ListProperty<T> values = new SimpleListProperty<>(FXCollections.observableArrayList());

    public ListProperty<T> valuesProperty() {
        return values;
    }

    public ObservableList<T> getValues() {
        return values.get();
    }

    public void setValues(ObservableList<T> values) {
        this.values.set(values);
    }

    /**
     * An ObjectProperty holding a list, not a ListProperty: its listeners fire only when the whole
     * list is replaced, so adding or removing items must be watched on the list itself.
     */
    private final ObjectProperty<ObservableList<T>> selectedValues =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public ObjectProperty<ObservableList<T>> selectedValuesProperty() {
        return selectedValues;
    }

    public ObservableList<T> getSelectedValues() {
        return selectedValues.get();
    }

    public void setSelectedValues(ObservableList<T> selectedValues) {
        this.selectedValues.set(selectedValues);
    }
}
