/*
 * Plain mutable bean holding one period's wholesale buy, sell and total volumes and its price, set
 * and read through paired accessors.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.model;

/**
 * Wholesale volumes (kWh) and price (p/kWh) of one period.
 */
public class WholesalePriceItem {
    private String period;
    /**
     * The figures are boxed Doubles, so an absent one stays null instead of 0.0, and unboxing it
     * to a double throws NullPointerException.
     */
    private Double buyVolume;
    private Double sellVolume;
    private Double volume;
    private Double price;

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public Double getBuyVolume() {
        return buyVolume;
    }

    public void setBuyVolume(Double buyVolume) {
        this.buyVolume = buyVolume;
    }

    public Double getSellVolume() {
        return sellVolume;
    }

    public void setSellVolume(Double sellVolume) {
        this.sellVolume = sellVolume;
    }

    public Double getVolume() {
        return volume;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
