/*
 * Decorated table of wholesale price rows with five columns of 20% width each. The first column's
 * header follows the granularity selected in the decorated view, and two observable doubles, base
 * load and peak load, feed labels placed in the view's custom box.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.wholesaleprice;

import com.dlsc.gemsfx.gridtable.GridTableColumn;
import com.dlsc.gemsfx.gridtable.GridTableView;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.control.Label;

import uk.co.pelmedor.desktop.crmshell.CrmColumnHeader;
import uk.co.pelmedor.desktop.crmshell.Granularity;
import uk.co.pelmedor.desktop.crmshell.gridtable.DecoratedGridTableView;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.WholesalePriceItem;

public class WholesaleInfoTableView extends DecoratedGridTableView<WholesalePriceItem> {

    /**
     * Kept as a field so setGranularity can rename its header later.
     */
    private final GridTableColumn<WholesalePriceItem, String> periodColumn;

    /**
     * Both loads start at 0, so the labels read "Baseload: 0.00 p/kWh" and "Peakload: 0.00 p/kWh"
     * until set.
     */
    private final SimpleDoubleProperty baseLoad = new SimpleDoubleProperty(this, "baseLoad", 0);
    private final SimpleDoubleProperty peakLoad = new SimpleDoubleProperty(this, "peakLoad", 0);

    public WholesaleInfoTableView() {
        getStyleClass().add("wholesale-price-grid-view");
        GridTableView<WholesalePriceItem> gridTableView = new GridTableView<>();
        gridTableView.getStyleClass().add("dark-header");
        setTableView(gridTableView);

        periodColumn = new GridTableColumn<>("Hours");
        periodColumn.setCellValueFactory(WholesalePriceItem::getPeriod);
        periodColumn.setPercentWidth(20);
        periodColumn.getStyleClass().add("period-column");

        GridTableColumn<WholesalePriceItem, Double> buyColumn = new GridTableColumn<>(new CrmColumnHeader("Buy Volume", "kWh"));
        buyColumn.setCellValueFactory(WholesalePriceItem::getBuyVolume);
        buyColumn.getStyleClass().add("buy-volume-column");
        buyColumn.setPercentWidth(20);

        GridTableColumn<WholesalePriceItem, Double> sellColumn = new GridTableColumn<>(new CrmColumnHeader("Sell Volume", "kWh"));
        sellColumn.setCellValueFactory(WholesalePriceItem::getSellVolume);
        sellColumn.getStyleClass().add("sell-volume-column");
        sellColumn.setPercentWidth(20);

        GridTableColumn<WholesalePriceItem, Double> volumeColumn = new GridTableColumn<>(new CrmColumnHeader("Volume", "kWh"));
        volumeColumn.setCellValueFactory(WholesalePriceItem::getVolume);
        volumeColumn.getStyleClass().add("volume-column");
        volumeColumn.setPercentWidth(20);

        GridTableColumn<WholesalePriceItem, Double> priceColumn = new GridTableColumn<>(new CrmColumnHeader("Price", "p/kWh"));
        priceColumn.setCellValueFactory(WholesalePriceItem::getPrice);
        priceColumn.getStyleClass().add("price-column");
        priceColumn.setPercentWidth(20);

        gridTableView.getColumns().addAll(
                periodColumn,
                buyColumn,
                sellColumn,
                volumeColumn,
                priceColumn);

        // The listener fires only on change, so the header keeps "Hours" until the granularity
        // changes; a null value would throw in the switch.
        selectedGranularityProperty().addListener((observable, oldValue, newValue) -> setGranularity(newValue));

        Label baseloadLabel = new Label();
        // Bound, so setting a new value updates the label; 12.5 is shown as "Baseload: 12.50
        // p/kWh".
        baseloadLabel.textProperty().bind(baseLoadProperty().asString("Baseload: %.2f p/kWh"));

        Label peakloadLabel = new Label();
        peakloadLabel.textProperty().bind(peakLoadProperty().asString("Peakload: %.2f p/kWh"));

        getCustomBox().getChildren().addAll(baseloadLabel, peakloadLabel);
    }

    private void setGranularity(final Granularity granularity) {
        switch (granularity) {
            case HOURLY -> periodColumn.setText("Hours");
            case DAILY -> periodColumn.setText("Day");
            case WEEKLY -> periodColumn.setText("Week");
            case MONTHLY -> periodColumn.setText("Month");
            case YEARLY -> periodColumn.setText("Year");
            // Any other constant is shown by its name.
            default -> periodColumn.setText(granularity.toString());
        }
    }

    public double getBaseLoad() {
        return baseLoad.get();
    }

    public SimpleDoubleProperty baseLoadProperty() {
        return baseLoad;
    }

    public void setBaseLoad(double baseLoad) {
        this.baseLoad.set(baseLoad);
    }

    public double getPeakLoad() {
        return peakLoad.get();
    }

    public SimpleDoubleProperty peakLoadProperty() {
        return peakLoad;
    }

    public void setPeakLoad(double peakLoad) {
        this.peakLoad.set(peakLoad);
    }
}
