/*
 * A toolbar holding one Screenshot button, which asks the shell to capture the target node. The
 * button is disabled while no target is set. Visibility follows the current shell's
 * showScreenshotToolbar flag through a listener that rebinds whenever the shell changes. The
 * constructors taking arguments chain to the no-argument one first, so that listener exists before
 * the shell is set.
 */
package uk.co.pelmedor.desktop.shell.controls;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

import uk.co.pelmedor.desktop.shell.Shell;

/**
 * Displays a toolbar for taking screenshots of the GUI.
 */
public class ScreenshotToolBar extends HBox {

    private final ObjectProperty<Shell> shell = new SimpleObjectProperty<>(this, "shell");
    private final ObjectProperty<Node> targetNode = new SimpleObjectProperty<>(this, "targetNode");

    public ScreenshotToolBar(Shell shell) {
        this(shell, null);
    }

    public ScreenshotToolBar(Shell shell, Node targetNode) {
        // Runs the no-argument constructor first so the shell listener is registered before
        // setShell fires it.
        this();

        setShell(shell);
        setTargetNode(targetNode);
    }

    public ScreenshotToolBar() {
        getStyleClass().add("screenshot-toolbar");
        setMaxHeight(USE_PREF_SIZE);

        Button screenshotButton = new Button("Screenshot");
        screenshotButton.setOnAction(event -> takeScreenshot());

        getChildren().add(screenshotButton);

        // Disabling the toolbar while there is no target keeps takeScreenshot from running with a
        // null node.
        disableProperty().bind(targetNodeProperty().isNull());

        shellProperty().addListener((ChangeListener<Shell>) (obs, oldValue, newValue) -> {
            if (oldValue != null) {
                // The old binding is released before binding to the new shell's flag. A bound
                // property cannot be rebound without it.
                visibleProperty().unbind();
                managedProperty().unbind();
            }
            if (newValue != null) {
                visibleProperty().bind(newValue.showScreenshotToolbarProperty());
                // Managed follows visible, so a hidden toolbar takes no space.
                managedProperty().bind(visibleProperty());
            }
        });
    }

    public Shell getShell() {
        return shell.get();
    }

    public ObjectProperty<Shell> shellProperty() {
        return shell;
    }

    public void setShell(Shell shell) {
        this.shell.set(shell);
    }

    public Node getTargetNode() {
        return targetNode.get();
    }

    public ObjectProperty<Node> targetNodeProperty() {
        return targetNode;
    }

    public void setTargetNode(Node targetNode) {
        this.targetNode.set(targetNode);
    }

    private void takeScreenshot() {
        // Assumes a shell has been set, since only the target node guards the button.
        getShell().screenshot(getTargetNode());
    }

}
