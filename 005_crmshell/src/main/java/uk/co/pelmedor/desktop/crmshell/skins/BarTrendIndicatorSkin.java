package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import uk.co.pelmedor.desktop.crmshell.view.BarTrendIndicator;

/**
 * A small bar, styled by the control's up / down / stable pseudo class, next to the value as a
 * signed percentage.
 */
public class BarTrendIndicatorSkin extends SkinBase<BarTrendIndicator> {

    public BarTrendIndicatorSkin(BarTrendIndicator indicator) {
        super(indicator);

        Region bar = new Region();
        bar.getStyleClass().add("bar");

        Label valueLabel = new Label();
        valueLabel.getStyleClass().add("value-label");
        // The value is already a percentage, not a fraction: 12.34 shows as "+12.3%" and -1 as
        // "-1.0%".
        valueLabel.textProperty().bind(indicator.valueProperty().asString("%+.1f%%"));

        HBox box = new HBox(bar, valueLabel);
        box.setAlignment(Pos.CENTER_LEFT);
        box.getStyleClass().add("container");
        getChildren().add(box);
    }
}
