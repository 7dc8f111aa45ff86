/*
 * A control that holds the state of a login form for LoginViewSkin: the current step, the
 * credential fields, an error message, a busy flag, logo settings and four Runnable callbacks.
 * Beyond storing this state, the class does two things: it clears the error when the username or
 * password changes, and it shows a wait cursor while busy.
 */
package uk.co.pelmedor.desktop.shell;

import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Cursor;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.image.Image;

import uk.co.pelmedor.desktop.shell.skins.LoginViewSkin;

public class LoginView extends Control {

	/**
	 * The steps the form can be in; the forgotten-password flow is split into two of them.
	 */
	public enum LoginState {
		
		LOGGING_IN,
		FORGOT_PASSWORD_STEP1,
		FORGOT_PASSWORD_STEP2,
		CHANGE_PASSWORD;
	}
	
	public LoginView() {
		getStyleClass().add("login-view");
		// The stylesheet is looked up next to this class; if it is missing, requireNonNull throws
		// and construction fails.
		getStylesheets().add(Objects.requireNonNull(LoginView.class.getResource("login.css")).toExternalForm());

		// Any edit to the username or password removes a previous error message by setting it to
		// null.
		usernameProperty().addListener(it -> setErrorMessage(null));
		passwordProperty().addListener(it -> setErrorMessage(null));
		
		// The cast selects the invalidation form of addListener, and calling isBusy inside it
		// revalidates the property so later changes fire again.
		busyProperty().addListener((InvalidationListener) it -> {
			if (isBusy()) {
				setCursor(Cursor.WAIT);
			}
			else {
				setCursor(Cursor.DEFAULT);
			}
		});
		
		setFocusTraversable(false);
	}
	
	@Override
	protected Skin<?> createDefaultSkin() {
		return new LoginViewSkin(this);
	}

	private final BooleanProperty developmentMode = new SimpleBooleanProperty(this, "developmentMode", false);
	    public boolean isDevelopmentMode() { return developmentMode.get(); }
	    public BooleanProperty developmentModeProperty() { return developmentMode; }
	    public void setDevelopmentMode(boolean value) { developmentMode.set(value); }
	    
	private final BooleanProperty busy = new SimpleBooleanProperty(this, "busy", false);
	    public boolean isBusy() { return busy.get(); }
	    public BooleanProperty busyProperty() { return busy; }
	    public void setBusy(boolean value) { busy.set(value); }
	
	/**
	 * Defaults to true, while the organisation logo below starts as null.
	 */
	private final BooleanProperty showPelmedorLogo = new SimpleBooleanProperty(this, "showPelmedorLogo", true);
	    public boolean isShowPelmedorLogo() { return showPelmedorLogo.get(); }
	    public BooleanProperty showPelmedorLogoProperty() { return showPelmedorLogo; }
	    public void setShowPelmedorLogo(boolean value) { showPelmedorLogo.set(value); }
	
	private final ObjectProperty<Image> organisationLogo = new SimpleObjectProperty<>(this, "organisationLogo");
	    public ObjectProperty<Image> organisationLogoProperty() { return organisationLogo; }
	    public Image getOrganisationLogo() { return organisationLogo.get(); }
	    public void setOrganisationLogo(Image value) { organisationLogo.set(value); }
	    
	/**
	 * Starts at LOGGING_IN. Nothing in this class changes it, so moving between steps is up to
	 * callers of setLoginState.
	 */
	private final ObjectProperty<LoginState> loginState = new SimpleObjectProperty<>(this, "loginState", LoginState.LOGGING_IN);
	    public LoginState getLoginState() { return loginState.get(); }
	    public ObjectProperty<LoginState> loginStateProperty() { return loginState; }
	    public void setLoginState(LoginState value) { loginState.set(value); }
	
	/**
	 * These six string properties are final but are assigned in the instance initializer at the
	 * end of the class. Java runs that initializer, in textual order with the field initializers,
	 * before the constructor body, so the listeners in the constructor find them set.
	 */
	private final StringProperty email;
	    public String getEmail() { return email.get(); }
	    public StringProperty emailProperty() { return email; }
	    public void setEmail(String value) { email.set(value); }

	private final StringProperty username;
	    public String getUsername() { return username.get(); }
	    public StringProperty usernameProperty() { return username; }
	    public void setUsername(String value) { username.set(value); }

    
	private final StringProperty token;
	    public String getToken() { return token.get(); }
	    public StringProperty tokenProperty() { return token; }
	    public void setToken(String value) { token.set(value); }
    
	private final StringProperty password;
	    public String getPassword() { return password.get(); }
	    public StringProperty passwordProperty() { return password; }
	    public void setPassword(String value) { password.set(value); }
	    
	private final StringProperty newPassword;
	    public String getNewPassword() { return newPassword.get(); }
	    public StringProperty newPasswordProperty() { return newPassword; }
	    public void setNewPassword(String value) { newPassword.set(value); }

	private final StringProperty confirmNewPassword;
	    public String getConfirmNewPassword() { return confirmNewPassword.get(); }
	    public StringProperty confirmNewPasswordProperty() { return confirmNewPassword; }
	    public void setConfirmNewPassword(String value) { confirmNewPassword.set(value); }
	
	/**
	 * The callbacks are plain fields, not properties, so changing them notifies no one; each is
	 * null until it is set.
	 */
	private Runnable onLogin;
	    public Runnable getOnLogin() { return onLogin; }
	    public void setOnLogin(Runnable value) { onLogin = value; }
	
	private Runnable onChangePassword;
	    public Runnable getOnChangePassword() { return onChangePassword; }
	    public void setOnChangePassword(Runnable value) { onChangePassword = value; }
    
	private Runnable onInitializeForgotPassword;
	    public Runnable getOnInitializeForgotPassword() { return onInitializeForgotPassword; }
	    public void setOnInitializeForgotPassword(Runnable value) { onInitializeForgotPassword = value; }
    
	private Runnable onForgotPassword;
	    public Runnable getOnForgotPassword() { return onForgotPassword; }
	    public void setOnForgotPassword(Runnable value) { onForgotPassword = value; }

	/**
	 * Starts as null, the same value the username and password listeners set it back to.
	 */
	private final StringProperty errorMessage = new SimpleStringProperty(this, "errorMessage");
	    public String getErrorMessage() { return errorMessage.get(); }
	    public StringProperty errorMessageProperty() { return errorMessage; }
	    public void setErrorMessage(String value) { errorMessage.set(value); }
	    
	    
	{
		// Moving these assignments after the listener setup in the constructor would make
		// usernameProperty return null there.
		email = new SimpleStringProperty(this, "email");
		username = new SimpleStringProperty(this, "username");
		token = new SimpleStringProperty(this, "token");
		password = new SimpleStringProperty(this, "password");
		newPassword = new SimpleStringProperty(this, "newPassword");
		confirmNewPassword = new SimpleStringProperty(this, "confirmNewPassword");
	}
    

}
