/*
 * Stacks a text field, kept in sync both ways with the text property, above an instruction label
 * and a "SEND" button.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.controlsfx.control.textfield.CustomTextField;

public class PaypalEmailView extends VBox {

	private final CustomTextField textField;

	public PaypalEmailView() {
		textField = new CustomTextField();
		// The text field takes the property's current value first. Field initialisers run before
		// this body, so textProperty() is not null even though it is declared below.
		textField.textProperty().bindBidirectional(textProperty());

		getChildren().add(textField);
		getChildren().add(new Label("Send instructions by email"));
		getChildren().add(new Button("SEND"));

		getStyleClass().add("paypal-email-view");
	}

	private final StringProperty text = new SimpleStringProperty(this, "text");

	public StringProperty textProperty() {
		return text;
	}

	public String getText() {
		return this.text.get();
	}

	public void setText(String text) {
		this.text.set(text);
	}
}
