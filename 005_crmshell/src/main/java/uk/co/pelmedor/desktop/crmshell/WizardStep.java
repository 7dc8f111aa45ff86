/*
 * Holds the observable state of one wizard step: a name, a content node, a list of extra button
 * nodes, a valid flag and a ValidatorFX validator. Each piece is a JavaFX property or observable
 * list, so a wizard can bind to it or listen on it. The two-argument constructor only sets the
 * name and the content through their setters.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

import net.synedra.validatorfx.Validator;

/**
 * One step of a {@link Wizard}: a name, the content node, extra buttons, and whether the user may
 * go on (the valid flag and the step's own validator must both allow it).
 */
public class WizardStep {

    /**
     * Final and created with the step, so checks added to it stay with this step for its whole
     * lifetime.
     */
    private final Validator validator = new Validator();

    public WizardStep() {
    }

    public WizardStep(String name, Node content) {
        setName(name);
        setContent(content);
    }

    public Validator getValidator() {
        return validator;
    }

    private final StringProperty name = new SimpleStringProperty(this, "name");

    public StringProperty nameProperty() {
        return name;
    }

    public void setName(String name) {
        this.name.set(name);
    }

    private final ObjectProperty<Node> content = new SimpleObjectProperty<>(this, "content");

    public ObjectProperty<Node> contentProperty() {
        return content;
    }

    public void setContent(Node content) {
        this.content.set(content);
    }

    /**
     * Starts true, so a step that never sets it does not block the user.
     */
    private final BooleanProperty valid = new SimpleBooleanProperty(this, "valid", true);

    public BooleanProperty validProperty() {
        return valid;
    }

    private final ObservableList<Node> buttons = FXCollections.observableArrayList();

    public ObservableList<Node> getButtons() {
        return buttons;
    }
}
