/*
 * A square, 50-pixel avatar that follows the bound user. The image tracks the user's own avatar
 * property through flatMap, so later avatar changes show without rebinding. The initials come from
 * the user's getInitials.
 */
package uk.co.pelmedor.desktop.shell.controls;

import com.dlsc.gemsfx.AvatarView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import uk.co.pelmedor.desktop.shell.ShellUser;

public class UserAvatarView extends AvatarView {

    public UserAvatarView() {
        getStyleClass().add("user-avatar-view");
        setSize(50);
        setAvatarShape(AvatarShape.SQUARE);

        // flatMap follows the current user's avatar property and gives no image while the user is
        // null.
        imageProperty().bind(userProperty().flatMap(ShellUser::avatarProperty));
        initialsProperty().bind(userProperty().map(u -> u == null ? "" : u.getInitials()));
    }

    private final ObjectProperty<ShellUser> user = new SimpleObjectProperty<>(this, "user");

    public final ObjectProperty<ShellUser> userProperty() {
        return this.user;
    }

    public final void setUser(ShellUser user) {
        this.user.set(user);
    }

    public final ShellUser getUser() {
        return this.user.get();
    }

}
