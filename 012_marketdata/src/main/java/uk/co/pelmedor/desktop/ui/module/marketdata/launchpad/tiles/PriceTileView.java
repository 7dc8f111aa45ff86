/*
 * Base tile that shows a single price with its unit, plus a trend label on the right. Subclasses
 * set the title and implement loadDataAndUpdateView to call setData with a PricesInfo. The
 * bindings then derive the displayed value and trend from that data.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.scene.layout.HBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.Trend;
import uk.co.pelmedor.desktop.ui.module.marketdata.TrendLabel;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.PricesInfo;

public class PriceTileView extends DataTileView<PricesInfo> {

    /**
     * Uses the p/kWh unit by default, so subclasses that call super() implicitly get it.
     */
    public PriceTileView() {
        this("p/kWh");
    }

    public PriceTileView(String unit) {

        DecimalUnitView decimalUnitView = new DecimalUnitView();
        decimalUnitView.setUnit(unit);

        FontIcon priceTrendIcon = new FontIcon();
        TrendLabel trendLabel = new TrendLabel();
        trendLabel.getStyleClass().add("trend-label");
        trendLabel.setGraphic(priceTrendIcon);
        trendLabel.setPadding(new Insets(25,5,0,5));

        HBox hBox = new HBox();
        hBox.setPadding(new Insets(25,10,0,10));
        hBox.getChildren().addAll(decimalUnitView);
        setCenter(hBox);
        setRight(trendLabel);

        // Returns 0 while data is null, and expects getPrice() to be non-null whenever data is
        // set.
        decimalUnitView.valueProperty().bind(
                Bindings.createDoubleBinding(() -> getData() == null ? 0 : getData().getPrice().getData(), dataProperty())
        );

        // The label is hidden until data arrives, so its STABLE fallback trend is never actually
        // shown.
        trendLabel.visibleProperty().bind(dataProperty().isNotNull());
        trendLabel.trendProperty().bind(
                Bindings.createObjectBinding(() -> getData() == null ? Trend.STABLE : getData().getPrice().getTrend(), dataProperty())
        );

        getStyleClass().add("price-tile");

    }

}
