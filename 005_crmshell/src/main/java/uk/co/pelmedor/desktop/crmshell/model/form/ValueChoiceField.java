/*
 * Abstract base for fields whose answer is picked from a list of Value options, adding the
 * options, a layout orientation (horizontal unless changed) and an optional parent id to Field.
 * The setters change this instance and return it cast to F for chaining. initSuperclassFields
 * copies these three settings onto a new field before Field copies its own.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;

public abstract class ValueChoiceField<F extends ValueChoiceField<F, V>, V> extends Field<F, V> {

    private ObservableList<Value> options = FXCollections.observableArrayList();

    private Orientation orientation = Orientation.HORIZONTAL;

    private Optional<String> parentId = Optional.empty();

    protected ValueChoiceField() {
    }

    @Override
    public F initSuperclassFields(F field) {
        // noinspection unchecked
        return (F) super.initSuperclassFields(field.withOptions(getOptions())
                .withOrientation(getOrientation())
                .withParentId(getParentId()));
    }

    public final ObservableList<Value> getOptions() {
        return options;
    }

    public final Orientation getOrientation() {
        return orientation;
    }

    public Optional<String> getParentId() {
        return parentId;
    }

    public F withOptions(ObservableList<Value> options) {
        this.options = options;
        // noinspection unchecked
        return (F) this;
    }

    /**
     * Wraps the given values in a new observable list, replacing the current list rather than
     * adding to it.
     */
    public final F withOptions(Value... options) {
        return withOptions(FXCollections.observableArrayList(options));
    }

    public F withOrientation(Orientation orientation) {
        this.orientation = orientation;
        // noinspection unchecked
        return (F) this;
    }

    public F withParentId(Optional<String> parentId) {
        this.parentId = parentId;
        // noinspection unchecked
        return (F) this;
    }
}
