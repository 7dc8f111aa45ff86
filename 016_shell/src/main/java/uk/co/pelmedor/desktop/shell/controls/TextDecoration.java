package uk.co.pelmedor.desktop.shell.controls;

import javafx.geometry.Pos;
import javafx.scene.Node;

import org.controlsfx.control.decoration.GraphicDecoration;

/**
 * Places a text node (the validation message) at an offset from a corner of the decorated node: its
 * left edge xOffset to the right of the corner and its bottom edge yOffset below it, so a negative
 * yOffset lifts the text above the corner (GraphicDecoration itself centres the node on that point).
 */
class TextDecoration extends GraphicDecoration {

    TextDecoration(Node text, Pos position, double xOffset, double yOffset) {
        // For text 60 wide and 20 high with offsets 0 and -4, the centre goes to 30, -14, which
        // puts the left edge at 0 and the bottom at -4.
        super(text, position, xOffset + text.prefWidth(-1) / 2, yOffset - text.prefHeight(-1) / 2);
    }
}
