package uk.co.pelmedor.desktop.crmshell.fields;

import javafx.scene.control.Label;

/**
 * A text field that supplies pence unit and only allows numeric input.
 */
public class PenceNumberTextField extends DoubleNumberTextField {

    public PenceNumberTextField() {
        getStyleClass().add("pence-number-field");
        // Adds a fixed "p" unit label on the left.
        Label symbolLabel = new Label("p");
        symbolLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        symbolLabel.getStyleClass().add("symbol-label");
        setLeft(symbolLabel);
    }
}
