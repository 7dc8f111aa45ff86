/*
 * A GridPane row with an icon in column 0, the value in column 1 and the unit in column 2. The
 * value label's text is bound to the value property, rounded by NumberUtil.roundToStr.
 * UnitPos.BOTTOM moves the unit under the value.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.ui.module.marketdata.util.NumberUtil;

/**
 * A number with its unit beside it (or below it, with UnitPos.BOTTOM), after an icon that the
 * stylesheet picks through the "icon" style class.
 */
public class DecimalUnitView extends GridPane {

    public enum UnitPos {
        BOTTOM
    }

    private final DoubleProperty value = new SimpleDoubleProperty(this, "value");
    private final FontIcon icon = new FontIcon();
    private final Label valueLabel = new Label();
    private final Label unitLabel = new Label();

    public DecimalUnitView() {
        getStyleClass().add("decimal-unit-view");
        icon.getStyleClass().add("icon");
        // Binding managed to visible lets a hidden icon give up its column space.
        icon.managedProperty().bind(icon.visibleProperty());
        valueLabel.getStyleClass().add("value-label");
        unitLabel.getStyleClass().add("unit-label");
        // Defaults to 2 places; each later call rebinds the text and replaces the earlier
        // rounding.
        setDecimalPlace(2);
        add(icon, 0, 0);
        add(valueLabel, 1, 0);
        add(unitLabel, 2, 0);
    }

    public DoubleProperty valueProperty() {
        return value;
    }

    public void setDecimalPlace(int decimalPlace) {
        valueLabel.textProperty().bind(Bindings.createStringBinding(() -> NumberUtil.roundToStr(value.get(), decimalPlace), value));
    }

    public void setUnit(String unit) {
        unitLabel.setText(unit);
    }

    public void setIconVisible(boolean visible) {
        icon.setVisible(visible);
    }

    public void setUnitPos(UnitPos unitPos) {
        // BOTTOM puts the unit at column 1, row 1, under the value; null puts it back at column 2,
        // row 0.
        setConstraints(unitLabel, unitPos == UnitPos.BOTTOM ? 1 : 2, unitPos == UnitPos.BOTTOM ? 1 : 0);
    }
}
