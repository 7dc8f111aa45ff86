/*
 * Lets a component expose the node used as its drag handle.
 */
package uk.co.pelmedor.desktop.shell.skins;

import javafx.scene.Node;

public interface DragHandleProvider {

    Node getDragHandle();
}
