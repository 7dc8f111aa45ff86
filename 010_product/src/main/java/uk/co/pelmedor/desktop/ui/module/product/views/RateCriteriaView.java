/*
 * JavaFX control, drawn by RateCriteriaViewSkin, that holds an observable list of rate criteria
 * conditions and a dirty flag. The flag changes only through setDirty and is never set by this
 * class itself.
 */
package uk.co.pelmedor.desktop.ui.module.product.views;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.product.management.model.RateCriteriaCondition;
import uk.co.pelmedor.desktop.ui.module.product.skin.RateCriteriaViewSkin;

public class RateCriteriaView extends Control {

    public RateCriteriaView() {
        getStyleClass().add("rate-criteria-view");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new RateCriteriaViewSkin(this);
    }

    private final BooleanProperty dirty = new SimpleBooleanProperty(this, "dirty");

    public boolean isDirty() { return dirty.get(); }

    public BooleanProperty dirtyProperty() { return dirty; }

    public void setDirty(boolean dirty) { this.dirty.set(dirty); }

    /**
     * Starts with its own empty observable list, so getConditions is non-null until setConditions
     * passes something else. setConditions swaps the whole list: listeners on the property still
     * see the change, but listeners added to the old list do not.
     */
    private final ListProperty<RateCriteriaCondition> conditions = new SimpleListProperty<>(this, "condition", FXCollections.observableArrayList());

    public ObservableList<RateCriteriaCondition> getConditions() { return conditions.get(); }

    public ListProperty<RateCriteriaCondition> conditionsProperty() { return conditions; }

    public void setConditions(ObservableList<RateCriteriaCondition> conditions) { this.conditions.set(conditions); }
}
