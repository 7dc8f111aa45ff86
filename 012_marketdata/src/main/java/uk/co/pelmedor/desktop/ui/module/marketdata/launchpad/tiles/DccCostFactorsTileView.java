package uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles;

import uk.co.pelmedor.desktop.ui.module.marketdata.util.GenerateTestDataUtil;

/**
 * Price tile whose data comes from the generated test values.
 */
public class DccCostFactorsTileView extends PriceTileView {

    public DccCostFactorsTileView() {
        // The stylesheet targets this tile through this class name.
        getStyleClass().add("dcc-cost-factors-tile-view");
        setTitle("DCC Cost Factors");
    }

    @Override
    public void loadDataAndUpdateView() {
        // Each call replaces the shown data with whatever the generator returns.
        setData(GenerateTestDataUtil.generatePriceInfo());
    }
}
