package uk.co.pelmedor.desktop.crmshell.fields;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.text.TextAlignment;

/**
 * A text field that supplies a pence per KWh unit and only allows numeric input.
 */
public class PencePerKwhNumberTextField extends DoubleNumberTextField {

    public PencePerKwhNumberTextField() {
        getStyleClass().add("pence-per-kwh-number-field");
        // Stacks "p" over "kwh" on two centred lines.
        Label symbolLabel = new Label("p\nkwh");
        symbolLabel.setAlignment(Pos.CENTER);
        symbolLabel.setTextAlignment(TextAlignment.CENTER);
        symbolLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        symbolLabel.getStyleClass().add("symbol-label");
        setLeft(symbolLabel);
    }
}
