/*
 * Shows one open shell module as a cell in a horizontal strip: an icon and short name, a marker
 * while the module has unsaved changes, and a close icon. The cell re-binds its marker whenever it
 * is given a different module, and closing goes through the shared Shell. A context menu, built on
 * the first right-click, offers closing this module, all modules, the others, or the unmodified
 * ones.
 */
package uk.co.pelmedor.desktop.shell.skins;

import com.dlsc.gemsfx.StripView;

import javafx.scene.Cursor;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.shell.ShellModule;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class ModuleStripCell extends StripView.StripCell<ShellModule<?, ?>> {

    private final Shell shell;

    private final Label moduleName = new Label();

    private final Region dirtyIndicator = new Region();

    public ModuleStripCell(Shell shell) {
        this.shell = shell;
        getStyleClass().add("module-strip-cell");

        dirtyIndicator.getStyleClass().add("dirty-indicator");
        FontIcon closeIcon = new FontIcon(CrmIcon.CLOSE);
        closeIcon.getStyleClass().add("close-icon");
        // The close icon only appears while the pointer is over the cell.
        closeIcon.visibleProperty().bind(hoverProperty());

        HBox container = new HBox(dirtyIndicator, moduleName, closeIcon);

        // A cell without a module hides its whole content rather than showing stale text.
        container.visibleProperty().bind(itemProperty().isNotNull());

        closeIcon.setCursor(Cursor.HAND);
        closeIcon.setOnMouseClicked(evt -> {
            ShellModule<?, ?> module = getItem();
            if (module != null ) {
                shell.closeModule(module);
            }
            // Consuming the click keeps it from also reaching the cell's own mouse handling.
            evt.consume();
        });
        container.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        container.getStyleClass().add("container");
        setGraphic(container);

        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        // The listener gets both modules, so the bindings to the previous module are released
        // before the new one is bound.
        itemProperty().addListener((obs, oldItem, newItem) -> updateItem(oldItem, newItem));

        createContextMenu();
    }

    /**
     * When the new module is null, the old name and icon stay set, but the container is hidden by
     * the binding made in the constructor.
     */
    private void updateItem(ShellModule<?, ?> oldModule, ShellModule<?, ?> newModule) {

        if (oldModule != null) {
            dirtyIndicator.visibleProperty().unbind();
            dirtyIndicator.managedProperty().unbind();
        }
        if (newModule != null) {
            moduleName.setText(newModule.getShortName());
            moduleName.setGraphic(new FontIcon(newModule.getIkon()));
            dirtyIndicator.visibleProperty().bind(newModule.dirtyProperty());
            // Binding managed as well as visible means a clean module's marker takes no room in
            // the row.
            dirtyIndicator.managedProperty().bind(newModule.dirtyProperty());
        }
    }

    private void createContextMenu() {
        // the context menu is built lazily on the first request
        setOnContextMenuRequested(evt -> {
            // After the first request the menu is attached to the cell, so this handler returns
            // early and does not build it again.
            if (getContextMenu() != null) {
                return;
            }

            ContextMenu contextMenu = new ContextMenu();
            MenuItem closeItem = new MenuItem("Close");
            closeItem.setOnAction(e -> shell.closeModule(getItem()));

            MenuItem closeAllItem = new MenuItem("Close All");
            closeAllItem.setOnAction(e -> {
                shell.closeModules();
            });

            MenuItem closeOthersItem = new MenuItem("Close Others");
            closeOthersItem.setOnAction(e -> {
                // Only the other modules' state counts: if just this cell's module is dirty, the
                // rest close without asking.
                if (shell.getActiveModules().stream().anyMatch(m -> m.isDirty() && m != getItem())) {
                    shell.showConfirmation("Closing Modules", "At least one of the other modules contains **unsaved changes**. Do you still want to close all modules?")
                            .onClose(buttonType -> {
                                // Both OK and YES count as agreement; any other answer closes
                                // nothing.
                                if (buttonType.equals(ButtonType.OK) || buttonType.equals(ButtonType.YES)) {
                                    closeOthers();
                                }
                            });
                } else {
                    closeOthers();
                }
            });

            MenuItem closeUnmodified = new MenuItem("Close Unmodified");
            closeUnmodified.setOnAction(e -> {
                // This closes every clean module in the shell, including this cell's own.
                shell.getModules().forEach(module -> {
                    if (!module.isDirty()) {
                        shell.closeModule(module);
                    }
                });
            });

            contextMenu.getItems().setAll(closeItem, closeAllItem, closeOthersItem, closeUnmodified);

            setContextMenu(contextMenu);
            // On the first request the menu is attached only now, so it is shown explicitly at the
            // pointer's screen position.
            contextMenu.show(getScene().getWindow(), evt.getScreenX(), evt.getScreenY());
        });
    }

    private void closeOthers() {
        shell.getModules().forEach(module -> {
            // Modules are compared by identity with the cell's current module.
            if (module != getItem()) {
                shell.closeModule(module);
            }
        });
    }
}
