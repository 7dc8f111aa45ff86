/*
 * Holds a user's identity and name fields as plain values, with an opaque server object and an
 * observable avatar image alongside; getInitials derives a short label from whichever name fields
 * are set.
 */
package uk.co.pelmedor.desktop.shell;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.image.Image;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.WordUtils;

/**
 * The signed-in user (or any user shown by the shell) with the server's user object attached.
 */
public class ShellUser {

    /**
     * Kept as Object and handed back unchanged by the getter; nothing in this class reads it.
     */
    private Object userObject;
    private String id;
    private String username;
    private String fullName;
    private String firstName;
    private String lastName;
    private String department;
    private boolean superUser;

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public boolean isSuperUser() {
        return superUser;
    }

    public void setSuperUser(boolean superUser) {
        this.superUser = superUser;
    }

    /**
     * First letters of the first and last name, or of the words of the full name when those are
     * not set.
     */
    public String getInitials() {
        // A non-blank first or last name picks the first/last pair, with a missing part taken as
        // empty, e.g. firstName "ada" and lastName null give "ada ", trimmed to "ada"; fullName is
        // used only when both parts are blank.
        String name = StringUtils.isNotBlank(firstName) || StringUtils.isNotBlank(lastName)
                ? StringUtils.defaultString(firstName) + " " + StringUtils.defaultString(lastName)
                : StringUtils.defaultString(fullName);
        // WordUtils.initials takes the first letter of each word, so a full name "jane q doe"
        // gives "jqd" and then "JQD"; with every name field null the result is an empty string.
        return StringUtils.upperCase(WordUtils.initials(name.trim()));
    }

    /**
     * Unlike the other fields this is a property, so bound views follow later changes of the
     * image.
     */
    private final ObjectProperty<Image> avatar = new SimpleObjectProperty<>(this, "avatar");

    public final ObjectProperty<Image> avatarProperty() {
        return avatar;
    }

    public final Image getAvatar() {
        return avatar.get();
    }

    public final void setAvatar(Image avatar) {
        this.avatar.set(avatar);
    }
}
