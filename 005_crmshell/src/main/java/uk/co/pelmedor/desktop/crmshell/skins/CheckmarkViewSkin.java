/*
 * Draws a status badge: a circle of radius 16 with four icons stacked on it, each visible only
 * when the view's status equals its own value. Each icon binds to a different status, so at most
 * one shows at a time, and a null status leaves only the circle.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.scene.control.SkinBase;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Circle;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.CheckmarkView;

public class CheckmarkViewSkin extends SkinBase<CheckmarkView> {

    public CheckmarkViewSkin(CheckmarkView view) {
        super(view);

        Circle circle = new Circle();
        circle.setRadius(16);
        circle.getStyleClass().add("circle");

        FontIcon successIcon = new FontIcon("fa-check");
        successIcon.visibleProperty().bind(view.statusProperty().isEqualTo(CheckmarkView.Status.SUCCESS));

        FontIcon failureIcon = new FontIcon("fa-times");
        failureIcon.visibleProperty().bind(view.statusProperty().isEqualTo(CheckmarkView.Status.FAILURE));

        FontIcon pendingIcon = new FontIcon("fa-clock-o");
        pendingIcon.visibleProperty().bind(view.statusProperty().isEqualTo(CheckmarkView.Status.PENDING));

        FontIcon errorIcon = new FontIcon("fa-question");
        errorIcon.visibleProperty().bind(view.statusProperty().isEqualTo(CheckmarkView.Status.ERROR));

        // The StackPane centres all children on one another, and later children draw above earlier
        // ones, so the icons sit on top of the circle.
        StackPane stackPane = new StackPane(circle, successIcon, failureIcon, pendingIcon, errorIcon);

        getChildren().add(stackPane);
    }
}
