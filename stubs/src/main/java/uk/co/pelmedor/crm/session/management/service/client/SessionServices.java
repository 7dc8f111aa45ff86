// Stand-in for the maker's sign-in service client (uk.co.pelmedor.crm.session.management.service.client).
package uk.co.pelmedor.crm.session.management.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.session.management.model.Session;
import uk.co.pelmedor.crm.session.management.model.User;

public interface SessionServices {

    Call<Session> login(User user);

    Call<Void> logout(Session session);
}
