/*
 * Lists gas price factors and holds the edit and remove handlers that its item views use for their
 * menu entries and open action. Its factory gives each cell a GasPriceFactorItemView whose
 * editability is bound to this view's, so that cells rebuild their menus when editability changes.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor;

import java.util.function.BiConsumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import uk.co.pelmedor.crm.product.management.model.GasPriceFactor;

public class GasPriceFactorsView extends PriceFactorsView<GasPriceFactor> {

    /**
     * Receives this view and the factor to edit. While it is null, the edit entries in the cells
     * are disabled and opening an item does nothing.
     */
    private final ObjectProperty<BiConsumer<GasPriceFactorsView, GasPriceFactor>> onEditPriceFactor = new SimpleObjectProperty<>(this, "onEdit");
    /**
     * Receives this view and the factor to delete. A null value keeps the delete entries disabled.
     */
    private final ObjectProperty<BiConsumer<GasPriceFactorsView, GasPriceFactor>> onRemovePriceFactor = new SimpleObjectProperty<>(this, "onRemovePriceFactor");

    public GasPriceFactorsView() {
        getListView().setItemViewFactory((view) -> {
            GasPriceFactorItemView itemView = new GasPriceFactorItemView(this);
            // The binding keeps each cell's editable flag tracking the view. Each change triggers
            // that cell's menu rebuild.
            itemView.editableProperty().bind(editableProperty());
            return itemView;
        });
    }

    public BiConsumer<GasPriceFactorsView, GasPriceFactor> getOnEditPriceFactor() {
        return onEditPriceFactor.get();
    }

    public ObjectProperty<BiConsumer<GasPriceFactorsView, GasPriceFactor>> onEditPriceFactorProperty() {
        return onEditPriceFactor;
    }

    public void setOnEditPriceFactor(BiConsumer<GasPriceFactorsView, GasPriceFactor> onEditPriceFactor) {
        this.onEditPriceFactor.set(onEditPriceFactor);
    }

    public BiConsumer<GasPriceFactorsView, GasPriceFactor> getOnRemovePriceFactor() {
        return onRemovePriceFactor.get();
    }

    public ObjectProperty<BiConsumer<GasPriceFactorsView, GasPriceFactor>> onRemovePriceFactorProperty() {
        return onRemovePriceFactor;
    }

    public void setOnRemovePriceFactor(BiConsumer<GasPriceFactorsView, GasPriceFactor> onRemovePriceFactor) {
        this.onRemovePriceFactor.set(onRemovePriceFactor);
    }
}
