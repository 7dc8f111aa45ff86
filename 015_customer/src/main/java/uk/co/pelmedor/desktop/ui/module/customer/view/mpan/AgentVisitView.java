/*
 * Abstract BorderPane base for the agent visit forms that owns one ValidatorFX Validator and shows
 * its messages in a bottom label; subclasses add checks through getValidator.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

import net.synedra.validatorfx.Validator;

public abstract class AgentVisitView extends BorderPane {
    private final Validator validator;

    public AgentVisitView() {
        getStyleClass().add("agent-visit-view");

        validator = new Validator();
        Label validationLabel = new Label();
        validationLabel.getStyleClass().add("error-label");
        validationLabel.setMaxWidth(Double.MAX_VALUE);
        // The label is visible only while a warning or error exists, and its text is the
        // validator's combined message string.
        validationLabel.visibleProperty().bind(validator.containsWarningsProperty().or(validator.containsErrorsProperty()));
        validationLabel.textProperty().bind(validator.createStringBinding());
        BorderPane.setMargin(validationLabel, new Insets(30, 0, 0, 0));
        setBottom(validationLabel);
    }

    public final Validator getValidator() {
        return validator;
    }
}
