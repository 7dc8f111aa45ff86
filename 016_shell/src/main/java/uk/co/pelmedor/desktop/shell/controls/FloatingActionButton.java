package uk.co.pelmedor.desktop.shell.controls;

import javafx.scene.control.Button;

/**
 * Round button that floats above a view (styled by the "floating-action-button" class).
 */
public class FloatingActionButton extends Button {

    public FloatingActionButton() {
        // Only this style class sets it apart from a plain Button. Its round look comes from
        // stylesheets matching the class.
        getStyleClass().add("floating-action-button");
    }
}
