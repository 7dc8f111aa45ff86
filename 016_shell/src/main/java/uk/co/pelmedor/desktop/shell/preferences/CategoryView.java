package uk.co.pelmedor.desktop.shell.preferences;

import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.shell.Shell;

/**
 * Base of a preferences page: a column of settings of the given shell.
 */
public abstract class CategoryView extends VBox {

    private final Shell shell;

    protected CategoryView(Shell shell) {
        // Fails at construction when the shell is null.
        this.shell = Objects.requireNonNull(shell);
        getStyleClass().add("category-view");
    }

    public Shell getShell() {
        return shell;
    }

    /**
     * Adds a check box that edits the given flag.
     */
    protected final void addBox(String text, BooleanProperty property) {
        CheckBox box = new CheckBox(text);
        // Bidirectional binding: the box starts with the property's value, and changes flow both
        // ways.
        box.selectedProperty().bindBidirectional(property);
        getChildren().add(box);
    }
}
