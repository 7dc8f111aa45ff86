/*
 * Toggle button that shows an open lock while selected and a closed lock otherwise; it starts
 * closed because a new toggle is unselected, and each selection change installs a fresh icon.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.scene.control.ToggleButton;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

public class LockButton extends ToggleButton {

    public LockButton() {
        getStyleClass().addAll("small-standard-button", "lock-button");
        setGraphic(new FontIcon(MaterialDesign.MDI_LOCK));
        selectedProperty().addListener(it -> {
            if (isSelected()) {
                setGraphic(new FontIcon(MaterialDesign.MDI_LOCK_OPEN));
            } else {
                setGraphic(new FontIcon(MaterialDesign.MDI_LOCK));
            }
        });
    }

}
