/*
 * A controller for the user profile form. Setting the user fills the fields and loads the user's
 * photo in the background through the shell. save writes the form values back into that same User
 * object and sends an update. Only after the update succeeds does it upload the cropped photo as a
 * JPEG in a second call.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.EmailField;
import com.dlsc.gemsfx.PhotoView;
import com.dlsc.phonenumberfx.PhoneNumberField;
import com.dlsc.retrofitfx.HttpStatusCode;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import uk.co.pelmedor.crm.session.management.model.User;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

@Singleton
public class UserProfileController implements Initializable {

    @FXML
    private CheckBox superUserCheckBox;

    @FXML
    private TextField firstNameField;

    @FXML
    private TextField lastNameField;

    @FXML
    private TextField usernameField;

    @FXML
    private EmailField mailField;

    @FXML
    private PhoneNumberField phoneNumberField;

    @FXML
    private PhotoView photoView;

    @Inject
    private CrmShell shell;

    @Inject
    private UserServices userServices;

    public void initialize(URL url, ResourceBundle resourceBundle) {
        // subscribe calls loadUser once right away with the current user, and again on every later
        // change, so the form matches a user set before or after the FXML is loaded.
        userProperty().subscribe(this::loadUser);
    }

    private void loadUser(User user) {
        if (user != null) {
            firstNameField.setText(user.getFirstName());
            lastNameField.setText(user.getLastName());
            usernameField.setText(user.getUserName());
            phoneNumberField.setText(user.getPhone());
            mailField.setEmailAddress(user.getEmail());
            superUserCheckBox.setSelected(user.isSuperuser());

            // The old photo is cleared before the new one starts loading, so a previous user's
            // picture never appears under the new user's details.
            photoView.setPhoto(null);

            shell.execute(ServiceInvocation.create("Loading user photo ...", () -> {
                return userServices.getUserProfilePicture(user.getId()).execute();
            }).onSuccess(response -> {
                try {
                    byte[] data = response.bytes();
                    // The identity check drops a response that arrives after the user has changed.
                    // An empty body leaves the photo view empty.
                    if (data.length > 0 && getUser() == user) {
                        photoView.setPhoto(new Image(new ByteArrayInputStream(data)));
                    }
                } catch (IOException e) {
                    LoggingDomain.VIEW.error("An error occurred when trying to load the user photo image", e);
                }
            }).onStatusCode(HttpStatusCode.NOT_FOUND, (title, msg) -> {
                // nothing to do
            }));
        } else {
            firstNameField.setText("");
            lastNameField.setText("");
            usernameField.setText("");
            phoneNumberField.setText("");
            mailField.setEmailAddress("");
            photoView.setPhoto(null);
            superUserCheckBox.setSelected(false);
        }
    }

    private final ObjectProperty<User> user = new SimpleObjectProperty<>(this, "user");

    public final User getUser() {
        return user.get();
    }

    public final ObjectProperty<User> userProperty() {
        return user;
    }

    public final void setUser(User value) {
        user.set(value);
    }

    /**
     * Requires a user to have been set. It changes that object in place, so anything else holding
     * the same User sees the new values even before the server replies. The username field is not
     * copied back.
     */
    public void save() {
        User user = getUser();

        user.setFirstName(firstNameField.getText());
        user.setLastName(lastNameField.getText());
        user.setSuperuser(superUserCheckBox.isSelected());
        // The number is stored in its E.164 form, not as the raw text in the field.
        user.setPhone(phoneNumberField.getE164PhoneNumber());
        user.setEmail(mailField.getEmailAddress());

        shell.execute(ServiceInvocation.create("Saving user profile ...", () -> {
            return userServices.updateUser(user).execute();
        }).onSuccess(updatedUser -> {
            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                Image photo = photoView.getCroppedImage();

                // Drawing onto a TYPE_INT_RGB image drops the alpha channel, which the JPEG
                // encoding written below cannot carry.
                BufferedImage alphaLessImage = new BufferedImage(
                        (int) photo.getWidth(),
                        (int) photo.getHeight(),
                        BufferedImage.TYPE_INT_RGB
                );
                alphaLessImage.createGraphics().drawImage(SwingFXUtils.fromFXImage(photo, null), 0, 0, null);

                ImageIO.write(alphaLessImage, "jpg", byteArrayOutputStream);

                byteArrayOutputStream.flush();

                byte[] imageInByte = byteArrayOutputStream.toByteArray();

                RequestBody requestFile = RequestBody.create(imageInByte, MediaType.parse("multipart/form-data"));
                // The upload is sent as a multipart part named "file" with the file name
                // "user.jpg".
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", "user.jpg", requestFile);

                shell.execute(ServiceInvocation.create("Saving user photo ...", () -> {
                    return userServices.setUserProfilePicture(body, user.getId()).execute();
                }).onSuccess(statusText -> {
                    LoggingDomain.VIEW.info("response from call to set user photo: " + statusText);
                }));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }));
    }
}
