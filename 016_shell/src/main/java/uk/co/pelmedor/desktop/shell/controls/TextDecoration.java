package uk.co.pelmedor.desktop.shell.controls;

import javafx.geometry.Pos;
import javafx.scene.Node;

import org.controlsfx.control.decoration.GraphicDecoration;

/**
 * Places a text node (the validation message) at an offset from a corner of the decorated node.
 */
class TextDecoration extends GraphicDecoration {

    TextDecoration(Node text, Pos position, double xOffset, double yOffset) {
        super(text, position, xOffset, yOffset);
    }
}
