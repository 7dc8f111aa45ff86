/*
 * Preferences page showing the signed-in user's avatar in a PhotoView that follows the user's
 * avatar property. In a browser the view's own photo supply and drag-and-drop are turned off and a
 * file upload label loads the uploaded file into the view, with no save step. On the desktop a
 * Save button encodes the cropped photo as JPEG, sends it as a multipart upload for the user's id,
 * and on success updates both the user's avatar and the shell's image property for that user.
 */
package uk.co.pelmedor.desktop.crmshell.preferences;

import com.dlsc.gemsfx.PhotoView;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.jpro.webapi.WebAPI;

import jakarta.inject.Inject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import uk.co.pelmedor.crm.session.management.model.User;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.ShellUser;
import uk.co.pelmedor.desktop.shell.controls.FileUploadLabel;
import uk.co.pelmedor.desktop.shell.preferences.CategoryView;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public class UserProfileView extends CategoryView {

    @Inject
    public UserProfileView(CrmShell shell, UserServices userServices) {
        super(shell);

        final ShellUser shellUser = shell.getUser();
        // The cast assumes the shell's user object is a User; any other type throws
        // ClassCastException here.
        final User user = (User) shellUser.getUserObject();
        final String userId = user.getId();

        setAlignment(Pos.TOP_CENTER);

        PhotoView photoView = new PhotoView();
        photoView.setPrefSize(256, 256);
        photoView.setPhoto(shellUser.getAvatar());
        // Keeps the view in step when the avatar changes elsewhere, including after a successful
        // save below.
        shellUser.avatarProperty().addListener(it -> photoView.setPhoto(shellUser.getAvatar()));
        getChildren().setAll(photoView);

        if (WebAPI.isBrowser()) {
            photoView.setPhotoSupplier(null);
            photoView.setOnDragOver(null);
            photoView.setOnDragDropped(null);

            FileUploadLabel fileUploadLabel = new FileUploadLabel(WebAPI.getWebAPI(shell.getScene()));
            // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the label is never shrunk
            // below its preferred size.
            fileUploadLabel.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
            fileUploadLabel.getFileHandler().uploadedFileProperty().addListener(it -> {
                File uploadedFile = fileUploadLabel.getFileHandler().getUploadedFile();

                // The listener also fires when the uploaded file is cleared, so a null file is
                // skipped.
                if (uploadedFile != null) {
                    try (FileInputStream stream = new FileInputStream(uploadedFile)) {
                        photoView.setPhoto(new Image(stream));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            getChildren().add(fileUploadLabel);
        } else {
            Button button = new Button("Save");
            // Saving is possible only once the view has a cropped image, so getCroppedImage below
            // is not null when clicked.
            button.disableProperty().bind(photoView.croppedImageProperty().isNull());
            button.setOnAction(evt -> {
                try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                    Image photo = photoView.getCroppedImage();

                    // An RGB target without alpha is used because JPEG cannot store transparency;
                    // drawing the photo onto it drops the alpha channel.
                    BufferedImage alphaLessImage = new BufferedImage((int) photo.getWidth(), (int) photo.getHeight(), BufferedImage.TYPE_INT_RGB);
                    // Width and height are cast to int above, so a fractional size is truncated
                    // before the photo is drawn at the origin.
                    alphaLessImage.createGraphics().drawImage(SwingFXUtils.fromFXImage(photo, null), 0, 0, null);
                    ImageIO.write(alphaLessImage, "jpg", byteArrayOutputStream);
                    byteArrayOutputStream.flush();
                    byte[] imageInByte = byteArrayOutputStream.toByteArray();

                    RequestBody requestFile = RequestBody.create(imageInByte, MediaType.parse("multipart/form-data"));
                    // Sent under the form part name "file" with the filename user.jpg.
                    MultipartBody.Part body = MultipartBody.Part.createFormData("file", "user.jpg", requestFile);

                    // userId was read when the page was built, so the upload always targets the
                    // user signed in at that time.
                    shell.execute(ServiceInvocation.create("Saving user photo ...", () -> userServices.setUserProfilePicture(body, userId).execute())
                            .onSuccess(statusText -> {
                                LoggingDomain.VIEW.info("response from call to set user photo: " + statusText);

                                // The avatar changes only after the server call succeeds, so a
                                // failed upload leaves the shown avatar as it was.
                                shellUser.setAvatar(photo);
                                // The shell's image property is looked up by the user's full name.
                                shell.getUserImageProperty(shellUser.getFullName()).set(photo);
                            })
                    );
                } catch (Exception ex) {
                    // Encoding failures are printed and nothing is sent.
                    ex.printStackTrace();
                }

            });
            getChildren().add(button);
        }
    }
}
