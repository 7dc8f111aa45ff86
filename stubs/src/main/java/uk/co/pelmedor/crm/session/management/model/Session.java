// Stand-in for the maker's sign-in session model (uk.co.pelmedor.crm.session.management.model).
package uk.co.pelmedor.crm.session.management.model;

public class Session {

    private final User loggedInUser;

    public Session(User loggedInUser) {
        this.loggedInUser = loggedInUser;
    }

    public User getLoggedInUser() {
        return loggedInUser;
    }

    public String getLoggedInUserUsername() {
        return loggedInUser.getUserName();
    }
}
