/*
 * Builds a tile that shows three distribution and transmission charges, each as a number with a
 * p/kWh unit beneath it, next to a finance icon. Each number view is bound to the tile's data
 * property, so a single setData call updates all three at once. loadDataAndUpdateView fills the
 * tile from GenerateTestDataUtil rather than from a service.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.scene.layout.HBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.ui.module.marketdata.model.DistributionInfo;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.GenerateTestDataUtil;

public class DistributionTileView extends DataTileView<DistributionInfo> {

    public DistributionTileView() {
        getStyleClass().add("distribution-tile-view");

        setTitle("Distribution and\nTransmission Charges");

        FontIcon fontIcon = new FontIcon();
        fontIcon.setIconLiteral("crm-icon-finance");
        fontIcon.setIconSize(12);

        // The three views are built by the same helper and differ only in their style class, which
        // lets the stylesheet place and colour each one separately.
        DecimalUnitView leftDecimalView = createDecimalView("left-number");
        DecimalUnitView middleDecimalView = createDecimalView("middle-number");
        DecimalUnitView rightDecimalView = createDecimalView("right-number");

        HBox hBox = new HBox(35, fontIcon, leftDecimalView, middleDecimalView, rightDecimalView);
        hBox.setPadding(new Insets(25, 10, 0, 10));
        setCenter(hBox);

        // The binding depends on dataProperty, so it is recomputed on every setData call; while no
        // data is set the view shows 0.
        leftDecimalView.valueProperty().bind(
                Bindings.createDoubleBinding(() -> getData() == null ? 0 : getData().getLeftCharges(), dataProperty())
        );

        middleDecimalView.valueProperty().bind(
                Bindings.createDoubleBinding(() -> getData() == null ? 0 : getData().getMiddleCharges(), dataProperty())
        );

        rightDecimalView.valueProperty().bind(
                Bindings.createDoubleBinding(() -> getData() == null ? 0 : getData().getRightCharges(), dataProperty())
        );
    }

    /**
     * Hides the icon and puts the unit below the number so the three values fit side by side in
     * the 35-pixel-spaced row.
     */
    private DecimalUnitView createDecimalView(String styleClass)  {
        DecimalUnitView decimalView = new DecimalUnitView();
        decimalView.setUnit("p/kWh");
        decimalView.setIconVisible(false);
        decimalView.getStyleClass().add(styleClass);
        decimalView.setUnitPos(DecimalUnitView.UnitPos.BOTTOM);
        return decimalView;
    }

    @Override
    public void loadDataAndUpdateView() {
        DistributionInfo info = GenerateTestDataUtil.generateDistributionInfo();
        setData(info);
    }
}
