package uk.co.pelmedor.desktop.shell.util;

import java.util.Objects;
import java.util.function.Supplier;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;

/**
 * Adds right-click menu handling to one node; a press anywhere on the node hides the open menu and
 * each context-menu request shows one at the pointer.
 */
public class ContextMenuBehaviour {

    /**
     * Key in the node's properties map marking an installed behaviour, so a second install on the
     * same node fails and isInstalled(Node) can detect it.
     */
    private static final String CONTEXT_BEHAVIOUR_INSTALLED = "contextBehaviourInstalled";

    private final EventHandler<MouseEvent> hideContextMenuHandler;
    private final EventHandler<ContextMenuEvent> showContextMenuHandler;

    /**
     * Set to null by uninstall, after which isInstalled() returns false and getNode() returns
     * null.
     */
    private Node node;
    private ContextMenu contextMenu;

    /**
     * Installs context menu behaviour on a node.
     *
     * @param node The node we want the context menu behaviour on.
     * @param reuseContextMenu Whether to reuse the context menu instance or not.
     * @param contextMenuSupplier The context menu supplier.
     *
     * @return An instance of the context menu behaviour helper.
     */
    public static ContextMenuBehaviour install(
            Node node,
            boolean reuseContextMenu,
            Supplier<ContextMenu> contextMenuSupplier) {

        Objects.requireNonNull(node, "node cannot be null.");
        Objects.requireNonNull(contextMenuSupplier, "context menu supplier cannot be null.");

        // Cannot install to a node more than once.
        if (isInstalled(node)) {
            // Two behaviours on one node would each show a menu on the same request.
            throw new IllegalStateException(
                    "context menu behaviour is already installed on this node.");
        }

        ContextMenuBehaviour behaviour = new ContextMenuBehaviour(
                node, reuseContextMenu, contextMenuSupplier);

        // Tag the node to prevent installing a context behaviour more than once on the same node.
        node.getProperties().put(CONTEXT_BEHAVIOUR_INSTALLED, Boolean.TRUE);

        return behaviour;
    }

    /**
     * Installs context menu behaviour on a node.
     *
     * @param node The node we want the context menu behaviour on.
     * @param contextMenuSupplier The context menu supplier.
     *
     * @return An instance of the context menu behaviour helper.
     */
    public static ContextMenuBehaviour install(
            Node node,
            Supplier<ContextMenu> contextMenuSupplier) {
        return ContextMenuBehaviour.install(node, false, contextMenuSupplier);
    }

    private ContextMenuBehaviour(Node node,
            boolean reuseContextMenu,
            Supplier<ContextMenu> contextMenuSupplier) {

        this.node = node;

        // A mouse press on the node closes an open menu, so the menu does not stay up after the
        // user clicks elsewhere on the node.
        hideContextMenuHandler = evt -> {
            if (contextMenu != null) {
                contextMenu.hide();
            }
        };
        node.addEventHandler(MouseEvent.MOUSE_PRESSED, hideContextMenuHandler);

        // Add an event handler to create and show the context menu.
        showContextMenuHandler = evt -> {

            // Hide before replacing the menu; in non-reuse mode the old instance would otherwise
            // stay on screen with nothing referring to it.
            if (contextMenu != null) {
                contextMenu.hide();
            }

            if (reuseContextMenu) {
                // If we are reusing the context menu, then we create it only
                // if one hasn't already been created else use the current.
                if (contextMenu == null) {
                    contextMenu = contextMenuSupplier.get();
                }
            } else {
                // Always create a new context menu.
                contextMenu = contextMenuSupplier.get();
            }

            // The supplier may return null, which means no menu is shown for this request.
            if (contextMenu != null) {
                // Screen coordinates come from the event, so the menu opens where the user
                // right-clicked.
                contextMenu.show(node, evt.getScreenX(), evt.getScreenY());
            }

        };

        node.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, showContextMenuHandler);
    }

    /**
     * Uninstall the context behaviour from the node.
     */
    public void uninstall() {

        // Calling uninstall twice does nothing the second time because node is cleared here.
        if (node != null) {
            // This also clears any onContextMenuRequested handler set on the node, not just the
            // ones this class added.
            node.setOnContextMenuRequested(null);
            node.removeEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED,
                    showContextMenuHandler);
            node.removeEventHandler(MouseEvent.MOUSE_PRESSED,
                    hideContextMenuHandler);
            node.getProperties().remove(CONTEXT_BEHAVIOUR_INSTALLED);
            node = null;
        }

        if (contextMenu != null) {
            contextMenu.hide();
            contextMenu = null;
        }

    }

    /**
     * Reads only the tag, so it fails with NullPointerException if node is null.
     */
    public static boolean isInstalled(Node node) {
        return Boolean.TRUE.equals(node.getProperties().get(CONTEXT_BEHAVIOUR_INSTALLED));
    }

    public final boolean isInstalled() {
        return node != null && ContextMenuBehaviour.isInstalled(node);
    }

    public final Node getNode() {
        return node;
    }

}
