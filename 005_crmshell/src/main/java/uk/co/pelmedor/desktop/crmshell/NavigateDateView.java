/*
 * Three buttons, back, Today and forward, each run the Runnable last set for it. A click with no
 * Runnable set does nothing. Each button reads its field at click time, so handlers can be set or
 * replaced any time after construction.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

/**
 * Back / today / forward buttons for moving a date-based view.
 */
public class NavigateDateView extends HBox {

    private Runnable onBackward;
    private Runnable onToday;
    private Runnable onForward;

    public NavigateDateView() {
        getStyleClass().add("navigate-date-view");

        Button backward = new Button(null, new FontIcon(MaterialDesign.MDI_CHEVRON_LEFT));
        backward.setOnAction(evt -> run(onBackward));

        Button today = new Button("Today");
        today.setOnAction(evt -> run(onToday));

        Button forward = new Button(null, new FontIcon(MaterialDesign.MDI_CHEVRON_RIGHT));
        forward.setOnAction(evt -> run(onForward));

        // The order of the children gives the left-to-right order: backward, Today, forward.
        getChildren().setAll(backward, today, forward);
    }

    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public void setOnBackward(Runnable onBackward) {
        this.onBackward = onBackward;
    }

    public void setOnToday(Runnable onToday) {
        this.onToday = onToday;
    }

    public void setOnForward(Runnable onForward) {
        this.onForward = onForward;
    }
}
