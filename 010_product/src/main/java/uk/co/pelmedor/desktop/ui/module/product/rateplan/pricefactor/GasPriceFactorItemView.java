/*
 * Renders one gas price factor in a list and builds its edit and delete menu from the handlers and
 * removable check of the owning GasPriceFactorsView. Distribution and transmission charges are
 * drawn from the charge passed in, and no region lookup or server call takes place. Factors in
 * regional mode show the resolve-on-regions marker instead, which for distribution happens only
 * when the view's display flag is set.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor;

import java.util.function.BiConsumer;

import javafx.beans.InvalidationListener;
import javafx.scene.control.MenuItem;

import uk.co.pelmedor.crm.product.management.model.DistributionNetworkCharge;
import uk.co.pelmedor.crm.product.management.model.GasPriceFactor;
import uk.co.pelmedor.crm.product.management.model.PriceFactorMode;
import uk.co.pelmedor.crm.product.management.model.TransmissionNetworkCharge;

public class GasPriceFactorItemView extends PriceFactorItemView<GasPriceFactor, GasPriceFactorsView> {

    public GasPriceFactorItemView(GasPriceFactorsView view) {
        super(view);

        // Clears and rebuilds the menu whenever the item or the editable flag changes. The entries
        // here do not depend on the editable state.
        InvalidationListener updateMenuListener = observable -> {
            getMenuItems().clear();

            MenuItem editItem = new MenuItem("Edit Price Factor");
            // The edit entry is disabled while no edit handler is set, so its action only runs
            // with a handler present.
            editItem.disableProperty().bind(view.onEditPriceFactorProperty().isNull());
            editItem.setOnAction(event -> view.getOnEditPriceFactor().accept(view, getItem()));
            getMenuItems().add(editItem);
            setOnOpenItem((priceFactor) -> {
                BiConsumer<GasPriceFactorsView, GasPriceFactor> onEditPriceFactor = view.getOnEditPriceFactor();
                if (onEditPriceFactor != null) {
                    onEditPriceFactor.accept(view, getItem());
                }
            });

            // A delete entry is added only when the view's removable callback accepts the current
            // item.
            if (view.getRemovableCallback().call(getItem())) {
                MenuItem deleteItem = new MenuItem("Delete Price Factor");
                deleteItem.disableProperty().bind(view.onRemovePriceFactorProperty().isNull());
                deleteItem.setOnAction(event -> view.getOnRemovePriceFactor().accept(view, getItem()));
                getMenuItems().add(deleteItem);
            }
        };

        itemProperty().addListener(updateMenuListener);
        editableProperty().addListener(updateMenuListener);
    }

    @Override
    protected void createDistributionNetworkChargeUI(DistributionNetworkCharge charge) {

        PriceFactorMode priceFactorMode = getItem().getPriceFactorMode();
        // With the display flag off, even a regional factor shows the charge passed in. For
        // example, flag off and mode RESOLVE_ON_REGIONAL_PRICES leads to the charge boxes, not the
        // marker.
        if (getView().isDisplayResolveOnRegionalPrices() &&
                PriceFactorMode.RESOLVE_ON_REGIONAL_PRICES.equals(priceFactorMode)
        ) {

            // we're displaying a price factor edit pane that displays the resolve on regions option
            createResolveOnRegionsUI();
            // if we are displaying the regular ui
        } else {
            createUI(charge);
        }
    }

    /**
     * A null charge adds nothing. Otherwise three boxes are added in red, amber, green order.
     */
    private void createUI(DistributionNetworkCharge charge) {
        if(charge == null) {
            return;
        }

        double greenUnitChargePerKwh = charge.getGreenUnitChargePerKwh();
        double amberUnitChargePerKwh = charge.getAmberYellowUnitChargePerKwh();
        double redUnitChargePerKwh = charge.getRedBlackUnitChargePerKwh();

        ValueBox greenBox = createValueBox("P/KWH", greenUnitChargePerKwh, "green");
        ValueBox amberBox = createValueBox("P/KWH", amberUnitChargePerKwh, "amber");
        ValueBox redBox = createValueBox("P/KWH", redUnitChargePerKwh, "red");

        factorTypePane.getChildren().add(createChargesBox(redBox, amberBox, greenBox));
    }

    @Override
    protected void createTransmissionNetworkChargeUI(TransmissionNetworkCharge charge) {

        PriceFactorMode priceFactorMode = getItem().getPriceFactorMode();

        //
        // CASE 1 - TARIFF IS NOT RESOLVE ON REGIONAL PRICES, SHOW MODEL PRICE FACTOR DATA
        //
        if (!PriceFactorMode.RESOLVE_ON_REGIONAL_PRICES.equals(priceFactorMode)) {
            createUI(charge);
        } else {
            createResolveOnRegionsUI();
        }
    }

    /**
     * Shows the half-hourly demand tariff in green and the non-half-hourly one in red, both
     * labelled "P/KWH", and adds nothing for a null charge.
     */
    private void createUI(TransmissionNetworkCharge charge) {
        if(charge == null) {
            return;
        }

        double greenUnitChargePerKwh = charge.getDemandHalfHourlyTariffPerKw();
        double redUnitChargePerKwh = charge.getDemandNonHalfHourlyTariffPerKwh();

        ValueBox greenBox = createValueBox("P/KWH", greenUnitChargePerKwh, "green");
        ValueBox redBox = createValueBox("P/KWH", redUnitChargePerKwh, "red");

        factorTypePane.getChildren().add(createChargesBox(redBox, greenBox));
    }
}
