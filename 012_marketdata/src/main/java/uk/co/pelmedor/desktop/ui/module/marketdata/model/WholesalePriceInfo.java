/*
 * Groups a list of WholesalePriceItem entries with the one Granularity that applies to the whole
 * list.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.model;

import java.util.List;

import uk.co.pelmedor.desktop.crmshell.Granularity;

public class WholesalePriceInfo {
    private Granularity granularity;
    private List<WholesalePriceItem> wholesalePriceItemList;

    public WholesalePriceInfo() {
    }

    public WholesalePriceInfo(Granularity granularity, List<WholesalePriceItem> wholesalePriceItemList) {
        this.granularity = granularity;
        // Keeps the list reference as given rather than a copy, so later changes the caller makes
        // to the list show through the getter.
        this.wholesalePriceItemList = wholesalePriceItemList;
    }

    public Granularity getGranularity() {
        return granularity;
    }

    public void setGranularity(Granularity granularity) {
        this.granularity = granularity;
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public List<WholesalePriceItem> getWholesalePriceItemList() {
        return wholesalePriceItemList;
    }

    public void setWholesalePriceItemList(List<WholesalePriceItem> wholesalePriceItemList) {
        this.wholesalePriceItemList = wholesalePriceItemList;
    }
}
