/*
 * A single price with its trend, stamped with its creation time through the inherited Timestamp.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.model;

public class PricesInfo extends Timestamp {
    private TrendData<Double> price;

    public TrendData<Double> getPrice() {
        return price;
    }

    public void setPrice(TrendData<Double> price) {
        this.price = price;
    }
}
