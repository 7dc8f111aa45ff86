/*
 * Renders a menu drawer's items as a column of buttons and rebuilds the whole column from the item
 * list each time that list changes. A plain item becomes a button that mirrors the item's text and
 * disabled state and fires the item when pressed. A menu becomes a menu button that carries the
 * menu's items.
 */
package uk.co.pelmedor.desktop.shell.skins;

import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.shell.MenuDrawer;

/**
 * Lists the drawer's items as a column of buttons; a menu becomes a button that opens its items.
 */
public class MenuDrawerSkin extends SkinBase<MenuDrawer> {

    private final VBox box = new VBox();

    public MenuDrawerSkin(MenuDrawer drawer) {
        super(drawer);
        box.getStyleClass().add("menu-drawer-items");
        // the items found now, then each change of them
        Runnable update = () -> box.getChildren().setAll(drawer.getItems().stream().map(this::createButton).toList());
        update.run();
        drawer.getItems().subscribe(update);
        getChildren().add(box);
    }

    private javafx.scene.control.ButtonBase createButton(MenuItem item) {
        if (item instanceof Menu menu) {
            MenuButton button = new MenuButton();
            button.textProperty().bind(menu.textProperty());
            button.getItems().setAll(menu.getItems());
            // The unbounded max width lets the VBox stretch each button to the full width of the
            // column.
            button.setMaxWidth(Double.MAX_VALUE);
            return button;
        }
        Button button = new Button();
        button.textProperty().bind(item.textProperty());
        button.disableProperty().bind(item.disableProperty());
        button.setOnAction(evt -> item.fire());
        button.setMaxWidth(Double.MAX_VALUE);
        return button;
    }
}
