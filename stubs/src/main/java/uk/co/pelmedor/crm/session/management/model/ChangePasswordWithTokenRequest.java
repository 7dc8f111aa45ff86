// Stand-in for the maker's forgotten-password change request (uk.co.pelmedor.crm.session.management.model).
package uk.co.pelmedor.crm.session.management.model;

public class ChangePasswordWithTokenRequest {

    private String userName;
    private String token;
    private String newPassword;
    private String confirmNewPassword;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getConfirmNewPassword() {
        return confirmNewPassword;
    }

    public void setConfirmNewPassword(String confirmNewPassword) {
        this.confirmNewPassword = confirmNewPassword;
    }
}
