/*
 * Lists electricity price factors and holds the edit and remove handlers and the distribution
 * region that its item views read. Its factory gives each cell an ElectricityPriceFactorItemView
 * with editability bound to this view's, so that cells rebuild their menus when editability
 * changes. A cell reads the region when it resolves regional charges.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor;

import java.util.function.BiConsumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactor;

public class ElectricityPriceFactorsView extends PriceFactorsView<ElectricityPriceFactor> {

    /**
     * Called with this view and the chosen factor. While it is null, the cells' edit entries are
     * disabled and opening an item does nothing.
     */
    private final ObjectProperty<BiConsumer<ElectricityPriceFactorsView, ElectricityPriceFactor>> onEditPriceFactor = new SimpleObjectProperty<>(this, "onEditPriceFactor");
    /**
     * Called with this view and the factor to delete. While it is null, any delete entry in a cell
     * is disabled.
     */
    private final ObjectProperty<BiConsumer<ElectricityPriceFactorsView, ElectricityPriceFactor>> onRemovePriceFactor = new SimpleObjectProperty<>(this, "onRemovePriceFactor");
    /**
     * Region whose charges the cells load for factors in regional mode. When it is null, those
     * cells show only the resolve-on-regions marker.
     */
    private final ObjectProperty<ElectricityDistributionRegion> region = new SimpleObjectProperty<>(this, "region");

    public ElectricityPriceFactorsView() {
        getListView().setItemViewFactory((view) -> {
            ElectricityPriceFactorItemView itemView = new ElectricityPriceFactorItemView(this);
            // Binding rather than copying the value keeps every cell's editability in step with
            // the view, and each change makes the cell rebuild its menu.
            itemView.editableProperty().bind(editableProperty());
            return itemView;
        });
    }

    public BiConsumer<ElectricityPriceFactorsView, ElectricityPriceFactor> getOnEditPriceFactor() {
        return onEditPriceFactor.get();
    }

    public ObjectProperty<BiConsumer<ElectricityPriceFactorsView, ElectricityPriceFactor>> onEditPriceFactorProperty() {
        return onEditPriceFactor;
    }

    public void setOnEditPriceFactor(BiConsumer<ElectricityPriceFactorsView, ElectricityPriceFactor> onEditPriceFactor) {
        this.onEditPriceFactor.set(onEditPriceFactor);
    }

    public BiConsumer<ElectricityPriceFactorsView, ElectricityPriceFactor> getOnRemovePriceFactor() {
        return onRemovePriceFactor.get();
    }

    public ObjectProperty<BiConsumer<ElectricityPriceFactorsView, ElectricityPriceFactor>> onRemovePriceFactorProperty() {
        return onRemovePriceFactor;
    }

    public void setOnRemovePriceFactor(BiConsumer<ElectricityPriceFactorsView, ElectricityPriceFactor> onRemovePriceFactor) {
        this.onRemovePriceFactor.set(onRemovePriceFactor);
    }

    public ElectricityDistributionRegion getRegion() {
        return region.get();
    }

    public ObjectProperty<ElectricityDistributionRegion> regionProperty() {
        return region;
    }

    public void setRegion(ElectricityDistributionRegion region) {
        this.region.set(region);
    }
}
