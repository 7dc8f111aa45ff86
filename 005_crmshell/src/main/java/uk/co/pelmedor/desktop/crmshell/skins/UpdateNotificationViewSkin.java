/*
 * Lays out an update notification as an icon, a separator region and a two-line label box. The
 * parts run left to right when the control is horizontal and top to bottom otherwise. The main
 * label follows the control's text, and the secondary label's wording depends on the orientation.
 * A change listener re-runs the layout on each orientation change and is removed in dispose.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.UpdateNotificationView;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class UpdateNotificationViewSkin extends SkinBase<UpdateNotificationView> {

    private final FontIcon fontIcon;
    private final Region separator;
    private final VBox labelBox;
    private final UpdateNotificationView control;
    private final Label secondaryLabel;
    private final Label mainLabel;
    private final BorderPane container;

    public UpdateNotificationViewSkin(UpdateNotificationView control) {
        super(control);

        this.control = control;

        // Icon
        fontIcon = FontIcon.of(CrmIcon.UPDATES_AVAILABLE, 21);
        BorderPane.setAlignment(fontIcon, Pos.CENTER);

        // Separator
        separator = new Region();
        separator.getStyleClass().add("region-separator");

        // Label
        secondaryLabel = new Label();
        secondaryLabel.getStyleClass().add("notify-secondary-label");

        mainLabel = new Label(control.getText());
        mainLabel.textProperty().bind(control.textProperty());
        mainLabel.getStyleClass().add("notify-main-label");

        labelBox = new VBox(secondaryLabel, mainLabel);

        labelBox.getStyleClass().add("label-box");

        // Notification
        container = new BorderPane();

        // The layout must run once here because the listener fires only on later changes.
        orientationLayout();
        // Wrapping the pane in a Group keeps it at its preferred size instead of letting the skin
        // stretch it.
        getChildren().setAll(new Group(container));

        control.orientationProperty().addListener(orientationChangeListener);
    }

    /**
     * Kept in a field so dispose can remove the same instance. It ignores its arguments and
     * re-reads the orientation. Field initializers run before the constructor body, so it is set
     * when registered.
     */
    private final ChangeListener<Orientation> orientationChangeListener = (observable, oldValue, newValue) -> orientationLayout();

    private void orientationLayout() {
        if (control.getOrientation() == Orientation.HORIZONTAL) {
            // Children are removed before being placed into this orientation's slots. The margin
            // puts 10 on the left and right sides of the separator here, and on its top and bottom
            // in the vertical branch.
            container.getChildren().clear();
            BorderPane.setMargin(separator, new Insets(2, 10, 2, 10));
            secondaryLabel.setText("Updates");
            container.setLeft(fontIcon);
            container.setCenter(separator);
            labelBox.setAlignment(Pos.CENTER_LEFT);
            container.setRight(labelBox);
        } else {
            container.getChildren().clear();
            BorderPane.setMargin(separator, new Insets(10, 0, 10, 0));
            secondaryLabel.setText("Last Update");
            container.setTop(fontIcon);
            container.setCenter(separator);
            labelBox.setAlignment(Pos.CENTER);
            container.setBottom(labelBox);
        }
    }

    /**
     * Reporting the preferred size as the maximum stops parents from growing the control beyond
     * its content; computeMaxHeight below does the same for height.
     */
    @Override
    protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
    }

    @Override
    protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }

    @Override
    public void dispose() {
        // Removing the listener stops a replaced skin from rearranging nodes it no longer shows.
        control.orientationProperty().removeListener(orientationChangeListener);

        super.dispose();
    }
}
