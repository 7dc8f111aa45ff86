/*
 * A control that holds an observable list of menu items for MenuDrawerSkin to render, tied to the
 * Shell passed in.
 */
package uk.co.pelmedor.desktop.shell;

import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.shell.skins.MenuDrawerSkin;

public class MenuDrawer extends Control {

	private final Shell shell;
	
	public MenuDrawer(Shell shell) {
		// A null shell fails here with NullPointerException instead of later.
		this.shell = Objects.requireNonNull(shell);
		
		getStyleClass().add("menu-drawer");
		
		MenuItem showRecentActivities = new MenuItem("Recent Activities");
		showRecentActivities.setOnAction(evt -> {
			shell.setShowLeftTray(true);
		});
		
	}
	
	@Override
	protected Skin<?> createDefaultSkin() {
		return new MenuDrawerSkin(this);
	}

	
	public Shell getShell() {
		return shell;
	}
	
	/**
	 * Starts empty; entries appear only once a caller adds them.
	 */
	private final ObservableList<MenuItem> items = FXCollections.observableArrayList();
		public final ObservableList<MenuItem> getItems() { return items; }
		
}
