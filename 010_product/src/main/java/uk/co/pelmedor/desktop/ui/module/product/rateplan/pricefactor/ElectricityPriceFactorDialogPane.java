/*
 * Sets up the electricity price factor dialog so that its type choices cover every
 * ElectricityPriceFactorType and start on DISTRIBUTION_NETWORK_CHARGE. Whenever a price factor is
 * assigned, the selected type follows that factor's own type.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor;

import javafx.beans.Observable;

import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactor;
import uk.co.pelmedor.crm.product.management.model.ElectricityPriceFactorType;

public class ElectricityPriceFactorDialogPane extends PriceFactorDialogPane<ElectricityPriceFactor, ElectricityPriceFactorType> {

    public ElectricityPriceFactorDialogPane() {
        setPriceFactorType(ElectricityPriceFactorType.DISTRIBUTION_NETWORK_CHARGE);
        getPriceFactorTypes().setAll(ElectricityPriceFactorType.values());

        // A null price factor leaves the previously chosen type in place, so clearing the dialog
        // does not reset it to the default.
        priceFactorProperty().addListener((Observable it) -> {
            ElectricityPriceFactor priceFactor = getPriceFactor();
            if(priceFactor != null) {
                setPriceFactorType(priceFactor.getFactorType());
            }
        });
    }
}
