/*
 * Builds a tile that shows two renewables obligation figures, labelled LCCC and RO, each in p/kWh
 * with the unit below the number. Both number views are bound to the tile's data property and show
 * 0 while it is null. loadDataAndUpdateView takes its values from GenerateTestDataUtil and passes
 * them to setData.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.ui.module.marketdata.model.RenewablesInfo;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.GenerateTestDataUtil;

public class RenewablesTileView extends DataTileView<RenewablesInfo> {

    public RenewablesTileView() {
        getStyleClass().add("renewables-tile-view");

        setTitle("Renewables Obligations");

        FontIcon fontIcon = new FontIcon();
        fontIcon.setIconLiteral("crm-icon-finance");
        fontIcon.setIconSize(12);

        // The left margin on each text label adds to the row's 10-pixel spacing, which separates
        // the two label-and-value pairs visually.
        Text lcccText = new Text("LCCC");
        lcccText.getStyleClass().add("lccc-text");
        HBox.setMargin(lcccText, new Insets(0, 0, 0, 20));
        DecimalUnitView lcccDecimalView = createDecimalView("lccc-number");

        Text roText = new Text("RO");
        roText.getStyleClass().add("ro-text");
        HBox.setMargin(roText, new Insets(0, 0, 0, 25));
        DecimalUnitView roDecimalView = createDecimalView("ro-number");

        HBox hBox = new HBox(10, fontIcon, lcccText, lcccDecimalView, roText, roDecimalView);
        hBox.getStyleClass().add("content-box");
        hBox.setPadding(new Insets(25, 10, 0, 10));
        setCenter(hBox);

        // Recomputed on every change of dataProperty, so calling setData once refreshes both
        // numbers.
        lcccDecimalView.valueProperty().bind(
                Bindings.createDoubleBinding(() -> getData() == null ? 0 : getData().getLccc(), dataProperty())
        );

        roDecimalView.valueProperty().bind(
                Bindings.createDoubleBinding(() -> getData() == null ? 0 : getData().getRo(), dataProperty())
        );
    }

    /**
     * Same setup as the distribution tile: icon hidden, unit placed at the bottom, and a style
     * class so CSS can address the view.
     */
    private DecimalUnitView createDecimalView(String styleClass) {
        DecimalUnitView decimalView = new DecimalUnitView();
        decimalView.setUnit("p/kWh");
        decimalView.setIconVisible(false);
        decimalView.getStyleClass().add(styleClass);
        decimalView.setUnitPos(DecimalUnitView.UnitPos.BOTTOM);
        return decimalView;
    }

    @Override
    public void loadDataAndUpdateView() {
        RenewablesInfo info = GenerateTestDataUtil.generateRenewablesInfo();
        setData(info);
    }
}
