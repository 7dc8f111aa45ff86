/*
 * Price tile titled "BSUoS Charges" that on each load sets its data from
 * GenerateTestDataUtil.generatePriceInfo.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles;

import uk.co.pelmedor.desktop.ui.module.marketdata.util.GenerateTestDataUtil;

public class BsuosChargesTileView extends PriceTileView {

    public BsuosChargesTileView() {
        getStyleClass().add("bsuos-charges-tile-view");
        setTitle("BSUoS Charges");
    }

    @Override
    public void loadDataAndUpdateView() {
        setData(GenerateTestDataUtil.generatePriceInfo());
    }
}
