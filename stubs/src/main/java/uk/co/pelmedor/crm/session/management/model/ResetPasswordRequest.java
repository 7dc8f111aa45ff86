// Stand-in for the maker's password reset request (uk.co.pelmedor.crm.session.management.model).
package uk.co.pelmedor.crm.session.management.model;

public class ResetPasswordRequest {

    private String userName;
    private String email;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
