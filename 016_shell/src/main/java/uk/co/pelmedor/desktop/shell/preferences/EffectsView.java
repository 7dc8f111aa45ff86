/*
 * Builds a preferences page that ties a text label to each of eight Shell effect properties
 * through addBox. It then adds a bar whose Select All and Deselect All buttons write one value to
 * all eight through toggle.
 */
package uk.co.pelmedor.desktop.shell.preferences;

import jakarta.inject.Inject;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

import uk.co.pelmedor.desktop.shell.Shell;

public class EffectsView extends CategoryView {

    @Inject
    public EffectsView(Shell shell) {
        super(shell);

        addBox("Animate menus when showing / hiding.", shell.animateMenusProperty());
        addBox("Animate notifications when showing / hiding.", shell.animateNotificationsProperty());
        addBox("Animate dialogs when showing / hiding.", shell.animateDialogsProperty());
        addBox("Animate trays when showing / hiding.", shell.animateTraysProperty());
        addBox("Animate selection strips / tabs.", shell.animateSelectionStripsProperty());
        addBox("Use fade in / fade out when showing / hiding elements.", shell.fadeInOutProperty());
        addBox("Show drop shadows in scrolling areas.", shell.showShadowProperty());
        addBox("Hide drawer when clicking in background.", shell.autoHideDrawerProperty());

        Button selectAll = new Button("Select All");
        Button deselectAll = new Button("Deselect All");
        // Both buttons share the small-button style class.
        selectAll.getStyleClass().add("small-button");
        deselectAll.getStyleClass().add("small-button");
        selectAll.setOnAction(evt -> toggle(true));
        deselectAll.setOnAction(evt -> toggle(false));

        HBox buttonBar = new HBox(selectAll, deselectAll);
        buttonBar.getStyleClass().add("button-bar");

        // This is added after every addBox call, so the bar comes last among the children.
        getChildren().add(buttonBar);
    }

    /**
     * Sets the flags shown on this page to one value.
     */
    private void toggle(boolean value) {
        // These setters must cover the same eight properties bound in the constructor. A flag
        // bound there but not set here is skipped by both buttons.
        Shell shell = getShell();
        shell.setAnimateMenus(value);
        shell.setAnimateNotifications(value);
        shell.setAnimateDialogs(value);
        shell.setAnimateTrays(value);
        shell.setAnimateSelectionStrips(value);
        shell.setFadeInOut(value);
        shell.setShowShadow(value);
        shell.setAutoHideDrawer(value);
    }

}
