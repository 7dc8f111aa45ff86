/*
 * Offers a user search field that suggests the full user list whenever typed text is not blank and
 * labels each user by first and last name. The selected user's avatar is shown at the left edge. A
 * binding on the selected item builds a ShellUser for the avatar view, and the avatar wrapper
 * appears only while a user is selected. Both injected services are read inside lambdas, so they
 * must be injected before the first request or selection.
 */
package uk.co.pelmedor.desktop.crmshell.search;

import com.dlsc.gemsfx.AvatarView;
import com.dlsc.gemsfx.util.SimpleStringConverter;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.scene.layout.StackPane;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import uk.co.pelmedor.crm.session.management.model.User;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.crmshell.CrmSearchField;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.ShellUser;
import uk.co.pelmedor.desktop.shell.controls.UserAvatarView;

public class UserSearchField
        extends CrmSearchField<User> {

    @Inject
    private UserServices userServices;

    @Inject
    private CrmShell crmShell;

    public UserSearchField() {
        super();

        // The matcher calls getConverter() at match time, so it uses the name converter set below
        // even though it is registered first.
        setMatcher((result, text) -> StringUtils.startsWithIgnoreCase(getConverter().toString(result), text));
        setSuggestionProvider(request -> {
            String userText = request.getUserText();
            if (StringUtils.isNotBlank(userText)){
                List<User> result = new ArrayList<>();
                try {
                    // Every user is fetched on each request; the typed text decides only whether
                    // the call is made.
                    Response<List<User>> response = userServices.getAllUsers().execute();
                    // An unsuccessful response, a null body or an IOException leave the result
                    // empty.
                    if (response.isSuccessful()){
                        List<User> body = response.body();

                        if (body != null){
                            result.addAll(body);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }
            return Collections.emptyList();
        });

        setHidePopupWithSingleChoice(false);

        // The label is first name, a space, then last name: "Ann" and "Lee" give "Ann Lee". A null
        // part appears as "null".
        setConverter(new SimpleStringConverter<>(user -> user.getFirstName() + " " + user.getLastName()));

        UserAvatarView userAvatarView = new UserAvatarView();
        userAvatarView.setAvatarShape(AvatarView.AvatarShape.SQUARE);
        userAvatarView.setSize(32);

        // Recomputed on each selection change. A new ShellUser copies the user's names and
        // department, and its avatar is bound to the shell's image property, looked up by full
        // name. No selection yields null.
        userAvatarView.userProperty().bind(Bindings.createObjectBinding(() -> {
            User user = getSelectedItem();
            if (user != null){
                ShellUser shellUser = new ShellUser();
                shellUser.setUserObject(user);
                shellUser.setFirstName(user.getFirstName());
                shellUser.setLastName(user.getLastName());
                shellUser.setFullName(user.getFirstName() + " " + user.getLastName());
                shellUser.setDepartment(user.getDepartment());
                shellUser.avatarProperty().bind(crmShell.getUserImageProperty(shellUser.getFullName()));
                return shellUser;
            }

            return null;
        }, selectedItemProperty()));


        StackPane avatarWrapper = new StackPane(userAvatarView);
        // Visible and managed follow the same condition, so the wrapper takes no space when
        // nothing is selected.
        avatarWrapper.visibleProperty().bind(userAvatarView.userProperty().isNotNull());
        avatarWrapper.managedProperty().bind(userAvatarView.userProperty().isNotNull());
        avatarWrapper.setPadding(new Insets(0, 5, 0, 5));


        setLeft(avatarWrapper);
    }
}
