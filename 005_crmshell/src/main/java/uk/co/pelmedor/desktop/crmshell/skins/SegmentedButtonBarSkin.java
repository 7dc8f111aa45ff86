/*
 * Keeps an HBox in step with the bar's button list. On every change to the list, update restyles
 * each button by its position and copies the list into the box. The constructor calls update once,
 * so buttons added before the skin existed are laid out too.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.scene.control.Button;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;

import uk.co.pelmedor.desktop.crmshell.SegmentedButtonBar;

/**
 * Lays the bar's buttons out in a row, marking them "first", "middle", "last" or "only" so the
 * style sheet can round the outer corners.
 */
public class SegmentedButtonBarSkin extends SkinBase<SegmentedButtonBar> {

    private final HBox box = new HBox();

    public SegmentedButtonBarSkin(SegmentedButtonBar bar) {
        super(bar);
        bar.getButtons().addListener((InvalidationListener) it -> update());
        update();
        getChildren().add(box);
    }

    private void update() {
        List<Button> buttons = getSkinnable().getButtons();
        for (int i = 0; i < buttons.size(); i++) {
            Button button = buttons.get(i);
            // Old position classes are removed first because a button's position shifts as others
            // come and go. For example, the last of three buttons becomes "middle" once a fourth
            // is appended.
            button.getStyleClass().removeAll("first", "middle", "last", "only");
            if (buttons.size() == 1) {
                button.getStyleClass().add("only");
            } else if (i == 0) {
                button.getStyleClass().add("first");
            } else if (i == buttons.size() - 1) {
                button.getStyleClass().add("last");
            } else {
                button.getStyleClass().add("middle");
            }
        }
        box.getChildren().setAll(buttons);
    }
}
