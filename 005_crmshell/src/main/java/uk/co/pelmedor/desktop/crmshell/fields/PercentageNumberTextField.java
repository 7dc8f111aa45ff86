package uk.co.pelmedor.desktop.crmshell.fields;

import javafx.scene.control.Label;

/**
 * A text field that supplies a percentage symbol and only allows numeric input.
 */
public class PercentageNumberTextField extends DoubleNumberTextField {


    public PercentageNumberTextField() {
        getStyleClass().add("percentage-number-field");
        // Adds a fixed "%" label; cleanText strips a typed percent sign before parsing.
        Label symbolLabel = new Label("%");
        symbolLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        symbolLabel.getStyleClass().add("symbol-label");
        setLeft(symbolLabel);
    }
}
