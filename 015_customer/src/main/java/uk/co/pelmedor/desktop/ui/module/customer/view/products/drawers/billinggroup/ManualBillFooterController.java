/*
 * Holds the footer state of a manual bill form as three properties, an error message and two
 * switches for saving estimates and auto-committing. initialize ties the error label and the two
 * on-off switches to these properties. Code outside the footer can then set or read them through
 * the getters and setters without touching the controls.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

import uk.co.pelmedor.desktop.crmshell.OnOffButton;

public class ManualBillFooterController implements Initializable {

	@FXML
	private Label errorLabel;
	@FXML
	private OnOffButton saveEstimatesSwitch;
	@FXML
	private OnOffButton autoCommitSwitch;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		this.errorLabel.setText("test");
		this.errorLabel.textProperty().bind(this.errorMessage);
		// Visibility and layout space both follow the text, so a null or empty message hides the
		// label completely.
		this.errorLabel.visibleProperty().bind(this.errorLabel.textProperty().isNotEmpty());
		this.errorLabel.managedProperty().bind(this.errorLabel.textProperty().isNotEmpty());
        // The switches and properties update each other in both directions. Binding copies the
        // property value into the switch, so both switches start off because the properties
        // default to false.
        this.saveEstimatesSwitch.selectedProperty().bindBidirectional(this.saveEstimatesProperty());
        this.autoCommitSwitch.selectedProperty().bindBidirectional(this.autoCommitProperty());
	}

	private final StringProperty errorMessage = new SimpleStringProperty(this, "errorMessage");

	public String getErrorMessage() {
		return this.errorMessage.get();
	}

	public StringProperty errorMessageProperty() {
		return this.errorMessage;
	}

	public void setErrorMessage(final String errorMessage) {
		this.errorMessage.set(errorMessage);
	}

	private final BooleanProperty saveEstimates = new SimpleBooleanProperty(this, "saveEstimates");

	public boolean isSaveEstimates() {
		return this.saveEstimates.get();
	}

	public BooleanProperty saveEstimatesProperty() {
		return this.saveEstimates;
	}

	public void setSaveEstimates(final boolean saveEstimates) {
		this.saveEstimates.set(saveEstimates);
	}

	private final BooleanProperty autoCommit = new SimpleBooleanProperty(this, "autoCommit");

	public boolean isAutoCommit() {
		return this.autoCommit.get();
	}

	public BooleanProperty autoCommitProperty() {
		return this.autoCommit;
	}

	public void setAutoCommit(final boolean autoCommit) {
		this.autoCommit.set(autoCommit);
	}

}
