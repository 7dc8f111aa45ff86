/*
 * A JavaFX control that shows one product contract condition as a card, with the visuals built by
 * its skin from the condition property. The skin calls the edit and delete callbacks with the
 * shown condition. The control owns a move button and returns it as its drag handle, so drag
 * handling and the skin share one node.
 */
package uk.co.pelmedor.desktop.ui.module.contract.pcd;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.contract.management.model.ProductContractCondition;
import uk.co.pelmedor.desktop.shell.skins.DragHandleProvider;

public class PCCView extends Control implements DragHandleProvider {

    public PCCView() {
        // Stylesheets target the card through this style class.
        getStyleClass().add("pcc-view");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new PCCViewSkin(this);
    }

    /**
     * Called by the skin with the displayed condition when its edit button is pressed.
     */
    private Consumer<ProductContractCondition> onEdit;

    public void setOnEdit(Consumer<ProductContractCondition> onEdit) {
        this.onEdit = onEdit;
    }

    public Consumer<ProductContractCondition> getOnEdit() {
        return onEdit;
    }

    private Consumer<ProductContractCondition> onDelete;

    public Consumer<ProductContractCondition> getOnDelete() {
        return onDelete;
    }

    /**
     * Unlike setOnEdit, this returns the view so calls can be chained.
     */
    public PCCView setOnDelete(Consumer<ProductContractCondition> onDelete) {
        this.onDelete = onDelete;
        return this;
    }

    /**
     * Created once per control, so getDragHandle returns the same node even when the skin rebuilds
     * its header.
     */
    private final Button moveButton = new Button();

    public Button getMoveButton() {
        return moveButton;
    }

    @Override
    public Node getDragHandle() {
        return moveButton;
    }

    private final ObjectProperty<ProductContractCondition> condition = new SimpleObjectProperty<>(this, "condition");

    public ProductContractCondition getCondition() {
        return condition.get();
    }

    public ObjectProperty<ProductContractCondition> conditionProperty() {
        return condition;
    }

    public void setCondition(ProductContractCondition condition) {
        this.condition.set(condition);
    }
}
