/*
 * Builds one horizontal row for an introspection check result: its list number, a red dot, an
 * "Issue:" title, the result's getMprn text, a stretching spacer, and a menu trigger at the far
 * right. The trigger is a ComboBoxBase subclass whose skin draws three gray dots. A primary click
 * on the dots opens a popup holding two fixed menu items, "New Task" and "Quick Fix", each with an
 * icon. The popup node is built once per skin and then reused on every open.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue.dialog;

import com.dlsc.gemsfx.skins.CustomComboBoxSkinBase;

import javafx.scene.Node;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.Label;
import javafx.scene.control.Skin;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.revenue.management.model.IntrospectionCheckResult;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class IntrospectionCheckResultItemView extends HBox {

    /**
     * The caller supplies the number as shown, for example i + 1 from a zero-based loop, and value
     * must be non-null because getMprn is called on it.
     */
    public IntrospectionCheckResultItemView(int number, IntrospectionCheckResult value) {
        // Number in list label
        final Label numberLabel = new Label(String.valueOf(number));
        numberLabel.getStyleClass().add("number");
        // Red dot to show sentiment of check
        final Region dot = new Region();
        dot.getStyleClass().add("red-dot");
        // "Issue:" label
        final Label issueLabel = new Label("Issue:");
        issueLabel.getStyleClass().add("issue-title");
        // Issue description
        final Label issueDescription = new Label(value.getMprn());
        issueDescription.getStyleClass().add("issue-description");
        final Pane separator = new Pane();
        // The spacer takes all spare width, which pushes the menu button to the right edge of the
        // row.
        HBox.setHgrow(separator, Priority.ALWAYS);
        // Add children and styleclasses
        getStyleClass().add("issue-view");
        // Child order is the left-to-right display order.
        getChildren().addAll(numberLabel, dot, issueLabel, issueDescription, separator, new IntrospectionMenuButton());
    }

    private static class IntrospectionMenuButton extends ComboBoxBase<Boolean> {

        @Override
        protected Skin<?> createDefaultSkin() {
            // The skin supplies both the dotted trigger and the popup content.
            return new IntrospectionMenuButtonSkin(this);
        }
    }

    private static class IntrospectionMenuButtonSkin extends CustomComboBoxSkinBase<IntrospectionMenuButton> {

        /**
         * Built once in the skin constructor and returned by getPopupContent on every open.
         */
        private final VBox content;

        public IntrospectionMenuButtonSkin(IntrospectionMenuButton control) {
            super(control);
            // The style class is added here, so it is present only once a skin has been created
            // for the control.
            control.getStyleClass().add("issue-button");

            // Create "new task" menu +item
            final HBox item1 = createMenuItem("New Task", null, CrmIcon.WORKFLOW);

            // Create "quick-fix" menu +item
            final HBox item2 = createMenuItem("Quick Fix", "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut" +
                    " labore et dolore magna aliqua. Ut enim ad minim veniam.", CrmIcon.SMARTBULB);
            content = new VBox();
            content.getStyleClass().add("issue-menu");
            content.getChildren().addAll(item1, item2);

            // Custom 3-dotted gray "sandwich like"-icon
            final Region dot1 = new Region();
            dot1.getStyleClass().add("gray-dot");
            final Region dot2 = new Region();
            dot2.getStyleClass().add("gray-dot");
            final Region dot3 = new Region();
            dot3.getStyleClass().add("gray-dot");
            final VBox icon = new VBox();
            icon.getChildren().addAll(dot1, dot2, dot3);
            icon.getStyleClass().add("trigger");
            icon.setOnMouseClicked(evt -> {
                // Only the primary button opens the popup, and consuming the event stops the click
                // from also reaching the row.
                if (evt.getButton() == MouseButton.PRIMARY) {
                    // Show menu pane
                    show();
                    evt.consume();
                }
            });
            // The dotted icon is the only child of the skin, so it is all the control shows.
            getChildren().add(icon);
        }

        private HBox createMenuItem(String title, String description, CrmIcon icon) {
            final Label titleLabel = new Label(title);
            titleLabel.getStyleClass().add("title");
            final VBox content = new VBox(titleLabel);
            content.getStyleClass().add("content-pane");
            // A null description gives an item with a title only, as with "New Task".
            if (description != null) {
                final Text descriptionText = new Text(description);
                // Long descriptions wrap at 110 pixels to stay in a narrow column.
                descriptionText.setWrappingWidth(110);
                descriptionText.getStyleClass().add("description");
                content.getChildren().add(descriptionText);
            }
            final StackPane iconPane = new StackPane();
            iconPane.getStyleClass().add("icon-pane");
            iconPane.getChildren().add(new FontIcon(icon));
            final HBox menuItem = new HBox(iconPane, content);
            menuItem.getStyleClass().add("issue-menu-item");
            return menuItem;
        }

        @Override
        protected Node getPopupContent() {
            return content;
        }
    }
}
