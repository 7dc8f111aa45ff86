/*
 * Sets up the gas price factor dialog so that its type choices cover every GasPriceFactorType and
 * start on OPERATING_COST. Assigning a price factor moves the selected type to that factor's own
 * type.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.pricefactor;

import javafx.beans.Observable;

import uk.co.pelmedor.crm.product.management.model.GasPriceFactor;
import uk.co.pelmedor.crm.product.management.model.GasPriceFactorType;

public class GasPriceFactorDialogPane extends PriceFactorDialogPane<GasPriceFactor, GasPriceFactorType> {

    public GasPriceFactorDialogPane() {
        setPriceFactorType(GasPriceFactorType.OPERATING_COST);
        getPriceFactorTypes().setAll(GasPriceFactorType.values());

        // Only a non-null price factor changes the type, so clearing the factor keeps the last
        // selection.
        priceFactorProperty().addListener((Observable it) -> {
            GasPriceFactor priceFactor = getPriceFactor();
            if(priceFactor != null) {
                setPriceFactorType(priceFactor.getFactorType());
            }
        });
    }
}
