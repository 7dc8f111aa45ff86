/*
 * Price tile titled Wholesale Prices in the default p/kWh unit, whose loadDataAndUpdateView sets a
 * PricesInfo from GenerateTestDataUtil for the inherited bindings to display.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles;

import uk.co.pelmedor.desktop.ui.module.marketdata.model.PricesInfo;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.GenerateTestDataUtil;

public class WholesalePricesTileView extends PriceTileView {

    public WholesalePricesTileView() {
        getStyleClass().add("wholesale-price-tile-view");
        setTitle("Wholesale Prices");
    }

    @Override
    public void loadDataAndUpdateView() {
        PricesInfo info = GenerateTestDataUtil.generatePriceInfo();
        setData(info);
    }
}
