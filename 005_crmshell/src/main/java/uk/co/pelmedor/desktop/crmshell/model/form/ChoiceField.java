/*
 * Generic base for fields whose value is picked from a list of options of type O. It holds the
 * options, a layout orientation, a button cell, a cell factory and a string converter. The F
 * parameter lets each with-method return the concrete subclass for chaining. The default button
 * cell and every cell from the default factory read this field's converter at each update, so a
 * converter set later changes the text of cells redrawn afterwards.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;
import javafx.util.StringConverter;

public abstract class ChoiceField<F extends ChoiceField<F, O, V>, O, V> extends Field<F, V> {

    private ObservableList<O> options = FXCollections.observableArrayList();
    private Orientation orientation = Orientation.HORIZONTAL;
    /**
     * A single cell object created along with the field; its text follows the field's current
     * converter.
     */
    private ListCell<O> buttonCell = new ChoiceFieldListCell(this);
    /**
     * Each call makes a new cell tied to this field; the ListView argument is ignored.
     */
    private Callback<ListView<O>, ListCell<O>> cellFactory = view -> new ChoiceFieldListCell(this);
    private StringConverter<O> converter = new SimpleStringConverter<>();

    protected ChoiceField() {
    }

    @Override
    public F initSuperclassFields(F field) {
        // Copies options and orientation before the base settings; the options list is passed by
        // reference, so both fields share it. Cell factory, button cell and converter are not
        // copied, so a clone keeps its own defaults, which are tied to the clone.
        return super.initSuperclassFields(field.withOptions(getOptions()).withOrientation(getOrientation()));
    }

    public final ObservableList<O> getOptions() {
        return options;
    }

    public final Orientation getOrientation() {
        return orientation;
    }

    public final Callback<ListView<O>, ListCell<O>> getCellFactory() {
        return cellFactory;
    }

    public StringConverter<O> getConverter() {
        return converter;
    }

    public ListCell<O> getButtonCell() {
        return buttonCell;
    }

    public F withOptions(ObservableList<O> options) {
        this.options = options;
        // Unchecked cast; it holds only while each subclass passes itself as F.
        return (F) this;
    }

    public final F withOptions(O... options) {
        // Wraps the varargs in a new observable list; a call with no arguments gives an empty
        // list.
        return withOptions(FXCollections.observableArrayList(options));
    }

    public F withOrientation(Orientation orientation) {
        this.orientation = orientation;
        return (F) this;
    }

    public F withCellFactory(Callback<ListView<O>, ListCell<O>> factory) {
        // Null is rejected here, whereas the button-cell and converter setters accept null.
        this.cellFactory = Objects.requireNonNull(factory, "cell factory can not be null");
        return (F) this;
    }

    public F withButtonCell(ListCell<O> cell) {
        this.buttonCell = cell;
        return (F) this;
    }

    public F withConverter(StringConverter<O> converter) {
        this.converter = converter;
        return (F) this;
    }

    /**************************************************************************
     *
     * Helper Classes
     *
     **************************************************************************/

    class ChoiceFieldListCell extends ListCell<O> {

        private final ChoiceField<F, O, V> field;

        public ChoiceFieldListCell(ChoiceField<F, O, V> field) {
            // Keeps the owning field rather than its converter, so the converter is looked up
            // again on every update.
            this.field = field;
        }

        /**
         * Empty or null rows show no text.
         */
        @Override
        protected void updateItem(O item, boolean empty) {
            // Must run first so the cell's item and empty state are current before the text is
            // set.
            super.updateItem(item, empty);

            if (!empty && item != null) {
                StringConverter<O> converter = field.getConverter();

                // With a null converter the item's toString is used instead; for example, an
                // Integer option 42 shows "42".
                if (converter != null) {
                    setText(converter.toString(item));
                } else {
                    setText(item.toString());
                }
            } else {
                setText(null);
            }

        }
    }
}
