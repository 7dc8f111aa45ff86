/*
 * Controller for the dashboard's user section. initialize builds a filtered, name-sorted list of
 * users driven by the search field and the superuser checkbox, installs cells that share the
 * userImages cache, binds the subtitle to the user count, and subscribes to the users list. Each
 * time that list changes, loadPhotos requests a profile picture for every user in it, and each
 * image received is cached and shown by refreshing the list view. loadUsers fills the list through
 * the shell's service execution and reports progress on the loading pane.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.SearchTextField;
import com.dlsc.retrofitfx.HttpStatusCode;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.session.management.model.User;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public class DashboardContentController implements Initializable {

    @FXML private CheckBox superUserOnlyBox;

    @FXML private SectionPane usersSectionPane;
    @FXML private SearchTextField userSearchField;
    @FXML private LoadingPane userLoadingPane;
    @FXML private ListView<User> userListView;

    @Inject private UserServices userServices;
    @Inject private CrmShell shell;

    /**
     * Photo cache shared with every cell, keyed by User and filled as pictures arrive.
     */
    private final Map<User, Image> userImages = new HashMap<>();

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        FilteredList<User> filteredList = new FilteredList<>(users);
        // The predicate is rebuilt whenever the search text or the checkbox changes.
        // containsIgnoreCase returns false for a null field or a null search text, and an empty
        // text matches any non-null field.
        filteredList.predicateProperty().bind(Bindings.createObjectBinding(() -> user -> {
            String filterText = userSearchField.getText();

            return (user.isSuperuser() || !superUserOnlyBox.isSelected()) &&
                   (StringUtils.containsIgnoreCase(user.getFirstName(), filterText) ||
                    StringUtils.containsIgnoreCase(user.getLastName(), filterText) ||
                    StringUtils.containsIgnoreCase(user.getEmail(), filterText) ||
                    StringUtils.containsIgnoreCase(user.getUserName(), filterText));
        }, userSearchField.textProperty(), superUserOnlyBox.selectedProperty()));
        SortedList<User> sortedUsers = new SortedList<>(filteredList);
        // A null first name sorts as "", so such users come first.
        sortedUsers.setComparator(Comparator.comparing(user -> Objects.requireNonNullElse(user.getFirstName(), "")));
        userListView.setItems(sortedUsers);

        userListView.setCellFactory(listView -> {
            UserListCell cell = new UserListCell(userImages);
            // Cells are created here rather than by the injector, so their members are injected
            // through the shell context.
            shell.getContext().injectMembers(cell);
            return cell;
        });

        // Counts every loaded user, not just the filtered ones: with 40 loaded and 3 matching, it
        // still reads "40 registered users."
        usersSectionPane.subtitleProperty().bind(Bindings.createStringBinding(() -> getUsers().size() + " registered users.", users));

        // Runs on each change notification of the users list, including the setAll in loadUsers
        // and the clear in onRefreshUsersList.
        users.subscribe(this::loadPhotos);

        loadUsers();
    }

    private void loadUsers() {
        // The pane stays in its loading state until the call reports success, a failure message or
        // an exception.
        userLoadingPane.load();
        shell.execute(ServiceInvocation.create("Loading users ...", () -> userServices.getAllUsers().execute())
            .onSuccess(users -> {
                // Replacing the contents fires the list subscription, which starts loading photos.
                getUsers().setAll(users);
                userLoadingPane.success();
            })
            .onFailure((title, message) -> userLoadingPane.error(message))
            .onException((title, ex) -> userLoadingPane.error(ex)));
    }

    private void loadPhotos() {
        // One service call is made per user, so n users produce n picture requests.
        getUsers().forEach(user -> shell.execute(ServiceInvocation.create("Loading photo of " + user.getFirstName() + " " + user.getLastName(), () -> userServices.getUserProfilePicture(user.getId()).execute())
            .onSuccess(response -> {
                try {
                    byte[] bytes = response.bytes();
                    // An empty body stores nothing, so that cell keeps whatever it shows when no
                    // image is cached.
                    if (bytes.length > 0) {
                        userImages.put(user, new Image(new ByteArrayInputStream(bytes)));
                        // Existing cells re-render so that they can pick up the newly cached
                        // image.
                        userListView.refresh();
                    }
                } catch (IOException e) {
                    LoggingDomain.VIEW.error("error when creating image for given byte array", e);
                }
            })
            .onStatusCode(HttpStatusCode.NOT_FOUND, (title, msg) -> {})));
    }

    public void setUsers(ObservableList<User> users) {
        this.users.set(users);
    }

    public final ObservableList<User> getUsers() {
        return users.get();
    }

    public final ListProperty<User> usersProperty() {
        return users;
    }

    private final ListProperty<User> users = new SimpleListProperty<>(this, "users", FXCollections.observableArrayList());

    @FXML
    private void onRefreshUsersList() {
        // Clearing first empties the view and the count while the reload runs.
        users.clear();
        loadUsers();
    }

}
