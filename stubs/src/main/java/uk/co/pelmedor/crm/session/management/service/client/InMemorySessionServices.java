// Stand-in sign-in: accepts the user accounts of the seed file (kept by the in-memory user services)
// with their current password and answers 401 to anything else.
package uk.co.pelmedor.crm.session.management.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.session.management.model.Session;
import uk.co.pelmedor.crm.session.management.model.User;
import uk.co.pelmedor.crm.user.management.service.client.InMemoryUserServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;

import java.util.Objects;

public class InMemorySessionServices implements SessionServices {

    private static volatile String signedIn;

    /** The user name of the account signed in last, or null. */
    public static String signedIn() {
        return signedIn;
    }

    @Override
    public Call<Session> login(User user) {
        InMemoryUserServices users = (InMemoryUserServices) PelmedorManagementService.inMemory(UserServices.class);
        User account = users.findUser(user.getUserName());
        if (account == null || !Objects.equals(account.getPassword(), user.getPassword())) {
            return Answers.error(401, "Invalid username or password");
        }
        User loggedIn = SeedData.copy(account);
        loggedIn.setPassword(null);
        signedIn = loggedIn.getUserName();
        return Answers.ok(new Session(loggedIn));
    }

    @Override
    public Call<Void> logout(Session session) {
        return Answers.ok(null);
    }
}
