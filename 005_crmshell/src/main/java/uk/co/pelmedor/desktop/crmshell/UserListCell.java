/*
 * A list cell that shows a user as a square avatar next to their full name, username and email,
 * with a star after the name for superusers. Avatar images come from a caller-supplied map keyed
 * by user, and the avatar also gets initials worked out from the names. A primary double-click on
 * a filled cell opens the user's profile in a dialog through the injected shell, and pressing OK
 * there saves the profile through that view's controller.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.AvatarView;
import com.dlsc.gemsfx.DialogPane;

import jakarta.inject.Inject;

import java.util.Map;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.session.management.model.User;

public class UserListCell extends ListCell<User> {

    private final FontIcon starIcon;

    /**
     * Looked up on every update. A user with no entry gets a null image, so the avatar shows only
     * its initials.
     */
    private final Map<User, Image> imageMap;

    private final AvatarView avatarView;

    private final Label nameLabel;
    private final Label usernameLabel;
    private final Label emailLabel;

    @Inject
    private CrmShell shell;

    public UserListCell(Map<User, Image> imageMap) {
        starIcon = new FontIcon(MaterialDesign.MDI_STAR);

        nameLabel = new Label();
        usernameLabel = new Label();
        emailLabel = new Label();

        getStyleClass().add("user-list-cell");
        // A preferred width of zero keeps long names or emails from widening the cell's preferred
        // size; the list decides the width.
        setPrefWidth(0);
        this.imageMap = imageMap;

        starIcon.getStyleClass().add("star-icon");

        nameLabel.getStyleClass().add("name-label");
        nameLabel.setContentDisplay(ContentDisplay.RIGHT);
        usernameLabel.getStyleClass().add("username-label");
        emailLabel.getStyleClass().add("email-label");

        avatarView = new AvatarView();
        avatarView.setAvatarShape(AvatarView.AvatarShape.SQUARE);

        HBox.setHgrow(avatarView, Priority.NEVER);
        VBox labelBox = new VBox(nameLabel, usernameLabel, emailLabel);
        HBox.setHgrow(labelBox, Priority.ALWAYS);
        HBox hBox = new HBox(15, avatarView, labelBox);
        // Empty cells hide the whole graphic, because cells are reused and may still hold old
        // labels.
        hBox.visibleProperty().bind(itemProperty().isNotNull());
        hBox.setOnMouseClicked(evt -> {
            User user = getItem();

            if (user != null) {
                // Reacts only to a primary-button double-click where the mouse did not move after
                // the press, so drags do not open the dialog.
                if (evt.getButton() == MouseButton.PRIMARY && evt.getClickCount() == 2 && evt.isStillSincePress()) {
                    UserProfileView userProfileView = shell.getInstance(UserProfileView.class);
                    userProfileView.getController().setUser(user);

                    shell.showNode(DialogPane.Type.INPUT, "User Profile", userProfileView.getView())
                            .onClose(buttonType -> {
                                if (buttonType.equals(ButtonType.OK)) {
                                    userProfileView.getController().save();
                                }
                            });
                }
            }
        });

        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        setGraphicTextGap(20);
        setGraphic(hBox);
    }

    @Override
    protected void updateItem(User user, boolean empty) {
        super.updateItem(user, empty);
        // Cleared on every update because cells are reused. Without this, a star from an earlier
        // superuser could stay on a normal user.
        nameLabel.setGraphic(null);

        if (empty || user == null) {
            avatarView.setImage(null);
            nameLabel.setText("");
            usernameLabel.setText("");
            emailLabel.setText("");
        } else {
            avatarView.setImage(imageMap.get(user));
            avatarView.setInitials(getInitials(user));
            nameLabel.setText(user.getFirstName() + " " + user.getLastName());
            usernameLabel.setText(user.getUserName());
            emailLabel.setText(user.getEmail());

            if (user.isSuperuser()) {
                nameLabel.setGraphic(starIcon);
            }
        }
    }

    /**
     * Names are trimmed first, then the first letters are taken as they are. For example, "  ann "
     * and "Lee" give "aL", a first name alone gives one letter, and null or blank names on both
     * sides give "??".
     */
    private String getInitials(User user) {
        String firstName = user.getFirstName();
        String lastName = user.getLastName();

        if (firstName != null) {
            firstName = firstName.trim();
        }

        if (lastName != null) {
            lastName = lastName.trim();
        }

        if (StringUtils.isNotBlank(firstName) && StringUtils.isNotBlank(lastName)) {
            return firstName.substring(0, 1) + lastName.charAt(0);
        }

        if (StringUtils.isNotBlank(firstName)) {
            return firstName.substring(0, 1);
        }

        if (StringUtils.isNotBlank(lastName)) {
            return lastName.substring(0, 1);
        }

        return "??";
    }
}
