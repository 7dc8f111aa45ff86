/*
 * Shows the session's pages as entries of a "Page" menu button, and selecting an entry calls
 * showPage on the session. The whole button is built again whenever the session property changes.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.beans.binding.Bindings;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SkinBase;

import uk.co.pelmedor.desktop.crmshell.PageSelector;
import uk.co.pelmedor.desktop.crmshell.Session;

public class PageSelectorSkin extends SkinBase<PageSelector> {

	public PageSelectorSkin(PageSelector control) {
		super(control);

		control.sessionProperty().addListener(it -> updateView());

		updateView();
	}

	private void updateView() {
		Session<?, ?> session = getSkinnable().getSession();

		MenuButton menuButton = new MenuButton("Page");
		// USE_PREF_SIZE as the minimum width keeps the page title from being truncated.
		menuButton.setMinWidth(Double.NEGATIVE_INFINITY);

		if (session != null) {
			// The label follows the current page, whether it is picked here or anywhere else.
			menuButton.textProperty().bind(Bindings.createStringBinding(() -> session.getCurrentPage().getTitle(), session.currentPageProperty()));

			// The page list is read only here, so pages added later only appear after the session
			// itself changes.
			session.getPages().forEach(page -> {
				MenuItem item = new MenuItem(page.getTitle());

				item.setOnAction(evt -> session.showPage(page));

				menuButton.getItems().add(item);
			});
		}

		// Replaces the previous button together with its items.
		getChildren().setAll(menuButton);
	}
}
