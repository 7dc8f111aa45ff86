package uk.co.pelmedor.desktop.crmshell.fields;

import javafx.scene.control.Label;

/**
 * A text field that supplies the <code>kwh</code> unit and only allows
 * numeric input.
 */
public class KwhNumberTextField extends DoubleNumberTextField {

    public KwhNumberTextField() {
        getStyleClass().add("kwh-number-field");
        // Adds a fixed "kwh" unit label on the left.
        Label symbolLabel = new Label("kwh");
        symbolLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        symbolLabel.getStyleClass().add("symbol-label");
        setLeft(symbolLabel);
    }
}
