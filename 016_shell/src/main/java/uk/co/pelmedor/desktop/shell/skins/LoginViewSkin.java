/*
 * Builds the login view's screen, which switches among four forms: logging in, changing a
 * password, and two forgot-password steps. It does this by binding each node's visible and managed
 * flags to the control's loginState. Text fields feed the control's username, password, email,
 * token and new-password properties through bindings, so the skin holds no form data of its own
 * beyond the caps-lock flag. Buttons and ENTER clear the error message, set busy and run the
 * control's callbacks, and busy then stays true until something outside this skin clears it. A
 * Validator guards the new-password pair, and a virtual thread polls the caps-lock key while the
 * view is not busy.
 */
package uk.co.pelmedor.desktop.shell.skins;

import com.dlsc.gemsfx.EmailField;
import com.jpro.webapi.WebAPI;

import java.awt.HeadlessException;
import java.util.Objects;
import java.util.Optional;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Separator;
import javafx.scene.control.SkinBase;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import net.synedra.validatorfx.Validator;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.util.Strings;
import org.controlsfx.control.textfield.CustomPasswordField;
import org.controlsfx.control.textfield.CustomTextField;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.common.ext.passwords.PasswordUtil;
import uk.co.pelmedor.desktop.shell.LoginView;
import uk.co.pelmedor.desktop.shell.LoginView.LoginState;
import uk.co.pelmedor.desktop.shell.controls.FormDecorationFactory;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class LoginViewSkin extends SkinBase<LoginView> {

    /**
     * Preference key in the node for this class's package. Outside a browser it is read once when
     * the field is built and rewritten on every username edit.
     */
    private static final String USERNAME_KEY = "username.pref";

    /**
     * Preference key for the password, used only in development mode outside a browser. Blank text
     * is never written, so clearing the field keeps the last stored value.
     */
    private static final String PASSWORD_KEY = "password.pref";

    /**
     * Field initializers run after super(control), so createMailField can already call
     * getSkinnable(). Holding the field here lets the submit-disable binding call isValid() on it.
     */
    private final MyEmailField mailField = createMailField();

    /**
     * Kept as a field because the password field's scene listener reads its text. It is assigned
     * after the password field is built, but that listener only fires later, once a scene is
     * attached.
     */
    private final MyTextField userNameField;

    /**
     * A field so that the submit and cancel handlers can reset the strength hint.
     */
    private final Label passwordStrengthLabel;

    /**
     * Holds both new-password checks; a single validate() call in the submit handler runs them
     * together and decorates whichever fields fail.
     */
    private final Validator validator = new Validator();

    // Background thread that checks if CAPS LOCK is on or off
    private CapsLockRunnable capsLockTask;

    // Property which monitors if CAPS LOCK is on or off
    private final BooleanProperty capsLock = new SimpleBooleanProperty(this, "capsLock", false);

    /**
     * Constructs a new LoginViewSkin instance.
     *
     * @param control The login view that is being skinned
     */
    public LoginViewSkin(LoginView control) {
        super(control);

        // create controls
        var header = createHeader();
        var errorLabel = createErrorLabel();
        var resetLabel = new Label("To reset your password, please enter your username or email address.");
        var passwordField = createPasswordField();
        // The password field is passed in so that ENTER in the username field can move focus to
        // it.
        userNameField = createUserNameField(passwordField);
        var tokenLabel = createTokenLabel();
        var tokenField = createTokenField();
        var newPasswordField1 = createNewPasswordField("New password");
        var newPasswordField2 = createNewPasswordField("Confirm new password");

        // Bound to the first new-password field being non-empty, for both visible and managed, so
        // the label takes no layout space until the user types.
        passwordStrengthLabel = new Label();
        passwordStrengthLabel.visibleProperty().bind(newPasswordField1.textProperty().isNotEmpty());
        passwordStrengthLabel.managedProperty().bind(newPasswordField1.textProperty().isNotEmpty());
        passwordStrengthLabel.setWrapText(true);
        passwordStrengthLabel.getStyleClass().add("password-strength-label");

        // Recomputes the hint on every edit. Blank text leaves the previous text and style
        // untouched, but the label is hidden for empty text anyway.
        newPasswordField1.textProperty().subscribe(text -> {
            if (StringUtils.isNotBlank(text)) {
                PasswordUtil.PasswordCheckResult result = PasswordUtil.checkPassword(text);
                // Turns the enum name into readable words, e.g. a constant VERY_WEAK is shown as
                // "very weak".
                String strengthName = result.strength().name().toLowerCase().replace("_", " ");
                // Four cases build the same prefix. With both a warning and suggestions, the
                // warning comes first, then a newline, then the suggestions joined by single
                // spaces.
                if (result.hasWarning() && result.hasSuggestions()) {
                    passwordStrengthLabel.setText(
                            "Password strength is " + strengthName + ". " + result.warning() + "\n" + Strings.join(result.suggestions(), ' '));
                } else if (result.hasWarning()) {
                    passwordStrengthLabel.setText(
                            "Password strength is " + strengthName + ". " + result.warning());
                } else if (result.hasSuggestions()) {
                    passwordStrengthLabel.setText(
                            "Password strength is " + strengthName + ". " + Strings.join(result.suggestions(), ' '));
                } else {
                    passwordStrengthLabel.setText("Password strength is " + strengthName);
                }

                // Applies a style derived from the strength constant, so stylesheets can colour
                // the hint for each level.
                UIUtil.updateStyleFromEnum(passwordStrengthLabel, result.strength());
            }
        });

        // Bidirectional, so writes from the control reach the field. The submit handler relies on
        // this when it sets the new passwords to null in step 1, which empties both fields.
        control.newPasswordProperty()
                .bindBidirectional(newPasswordField1.textProperty());

        control.confirmNewPasswordProperty()
                .bindBidirectional(newPasswordField2.textProperty());

        // assemble controls into pane
        resetLabel.getStyleClass().add("instruction-label");
        resetLabel
                .visibleProperty()
                .bind(control.loginStateProperty().isEqualTo(LoginState.FORGOT_PASSWORD_STEP1));
        resetLabel
                .managedProperty()
                .bind(control.loginStateProperty().isEqualTo(LoginState.FORGOT_PASSWORD_STEP1));
        // Bidirectional like the password pair. The token field empties itself on every state
        // change, and that empty value flows back into control.tokenProperty.
        tokenField.textProperty().bindBidirectional(control.tokenProperty());
        var loginButton = createLoginButton();
        var cancelButton = createCancelButton();
        var submitButton = createSubmitButton();

        // Match check: it reads both new-password texts but decorates only the confirmation field.
        // immediateClear drops the error mark as soon as either text changes, so the mark returns
        // only on the next validate().
        validator
                .createCheck()
                .decoratingWith(new FormDecorationFactory())
                .dependsOn("new-password1", newPasswordField1.textProperty())
                .dependsOn("new-password2", newPasswordField2.textProperty())
                .decorates(newPasswordField2)
                .immediateClear()
                .withMethod(
                        ctx -> {
                            String pwd1 = ctx.get("new-password1");
                            String pwd2 = ctx.get("new-password2");

                            // Objects.equals treats two nulls as equal, so this check alone
                            // accepts two empty fields. In step 2 the submit binding keeps the
                            // button disabled while either field is blank.
                            if (!Objects.equals(pwd1, pwd2)) {
                                ctx.error("Passwords do not match");
                            }
                        });

        // Strength check on the first new-password field, decorating that field only.
        validator
                .createCheck()
                .decoratingWith(new FormDecorationFactory())
                .dependsOn("new-password", newPasswordField1.textProperty())
                .decorates(newPasswordField1)
                .immediateClear()
                .withMethod(
                        ctx -> {
                            String pwd = ctx.get("new-password");

                            // Uses the same PasswordUtil library as the live hint, but only this
                            // check can block submission. The hint text is shown whatever the
                            // result.
                            if (!PasswordUtil.isGoodPassword(pwd)) {
                                ctx.error("Password is not strong enough");
                            }
                        });

        // disable submit button until user has done something meaningful...
        var disableSubmitButton = Bindings.createBooleanBinding(
                () -> {
                    // Busy wins in every state, so the user cannot submit again while a callback
                    // is still running.
                    if (control.isBusy()) {
                        return true;
                    }
                    // The switch expression has no default, so these four cases cover every
                    // LoginState. The LOGGING_IN case only matters for the binding value, because
                    // the submit box is hidden in that state.
                    return switch (control.getLoginState()) {
                        // Enabled when either a username or a valid email is present. Example: a
                        // blank username with a valid address gives true && false, so the button
                        // is enabled. A blank username with an invalid address gives true && true,
                        // so it stays disabled.
                        case LoginState.FORGOT_PASSWORD_STEP1 ->
                            StringUtils.isBlank(control.getUsername()) && !mailField.isValid();
                        // All three of token, new password and confirmation must be non-blank
                        // before submit is enabled.
                        case LoginState.FORGOT_PASSWORD_STEP2 ->
                            StringUtils.isBlank(control.getToken()) || StringUtils.isBlank(control.getNewPassword()) || StringUtils.isBlank(control.getConfirmNewPassword());
                        // Tests the username, the current password and the confirmation; the first
                        // new-password field is not part of this test.
                        case LoginState.CHANGE_PASSWORD ->
                            StringUtils.isBlank(control.getUsername()) || StringUtils.isBlank(control.getPassword()) || StringUtils.isBlank(control.getConfirmNewPassword());
                        case LoginState.LOGGING_IN ->
                            StringUtils.isBlank(control.getUsername()) || StringUtils.isBlank(control.getPassword());
                    };
                },
                mailField.emailAddressProperty(), control.busyProperty(),
                control.loginStateProperty(),
                control.usernameProperty(),
                control.passwordProperty(),
                control.tokenProperty(),
                control.newPasswordProperty(),
                control.confirmNewPasswordProperty(),
                control.emailProperty());
        // Bound, so the disable state can only change through the binding above.
        submitButton.disableProperty().bind(disableSubmitButton);

        // that is showing only when state != LOGGING_IN
        var cancelAndSubmitButtonBox = new HBox(cancelButton, submitButton);
        // NEGATIVE_INFINITY equals Region.USE_PREF_SIZE, so the box is never wider than its
        // buttons.
        cancelAndSubmitButtonBox.setMaxWidth(Double.NEGATIVE_INFINITY);
        cancelAndSubmitButtonBox.getStyleClass().add("cancel-submit-button-box");
        // This box and the login box below are bound to opposite conditions, so exactly one of
        // them is visible and laid out at any time.
        cancelAndSubmitButtonBox
                .visibleProperty()
                .bind(control.loginStateProperty().isEqualTo(LoginState.LOGGING_IN).not());
        cancelAndSubmitButtonBox
                .managedProperty()
                .bind(control.loginStateProperty().isEqualTo(LoginState.LOGGING_IN).not());

        // that is showing only when state = LOGGING_IN
        var loginButtonBox = new HBox(loginButton);
        loginButtonBox.setMaxWidth(Double.NEGATIVE_INFINITY);
        loginButtonBox.getStyleClass().add("login-button-box");
        loginButtonBox.visibleProperty().bind(control.loginStateProperty().isEqualTo(LoginState.LOGGING_IN));
        loginButtonBox.managedProperty().bind(control.loginStateProperty().isEqualTo(LoginState.LOGGING_IN));

        // Child order sets the on-screen order. Each state shows a subset of these nodes through
        // their own visible and managed bindings.
        var vBox = new VBox(header, errorLabel, resetLabel, userNameField, passwordField, mailField, tokenLabel, tokenField, newPasswordField1, passwordStrengthLabel, newPasswordField2, loginButtonBox, cancelAndSubmitButtonBox);
        vBox.setFillWidth(true);
        vBox.getStyleClass().add("inner-box");
        // USE_PREF_SIZE again, so the StackPane centres the form at its natural width instead of
        // stretching it across the window.
        vBox.setMaxWidth(Double.NEGATIVE_INFINITY);

        var stackPane = new StackPane(vBox);
        stackPane.getStyleClass().add("container");
        StackPane.setAlignment(vBox, Pos.CENTER);
        getChildren().add(stackPane);

        // start or stop background thread that detect if CAPS LOCK is on/off
        getSkinnable().busyProperty().addListener(it -> updateCapsLockThread());
        updateCapsLockThread();
    }

    // Checks if we are busy doing something, if so no need to monitor CAPS LOCK
    private void updateCapsLockThread() {
        // While busy, the current poller is told to stop. It reads the flag after each sleep, so
        // it ends within about one 300ms interval.
        if (getSkinnable().isBusy()) {
            if (capsLockTask != null) {
                capsLockTask.stopThread();
            }
        } else {
            // When not busy, a new task and virtual thread start, and the field now refers to that
            // newest task, which the next switch to busy will stop.
            capsLockTask = new CapsLockRunnable();
            Thread.ofVirtual().name("CapsLockThread").start(capsLockTask);
        }
    }

    /**
     * Read by MyPasswordField to bind its caps-lock icon.
     */
    private BooleanProperty capsLockProperty() {
        return capsLock;
    }

    /**
     * Called from the poller inside Platform.runLater, so the property only changes on the FX
     * thread.
     */
    private void setCapsLock(boolean capsLock) {
        this.capsLock.set(capsLock);
    }

    /**
     * The first logo and the separator share the same show flag, so they appear and disappear
     * together.
     */
    private HBox createHeader() {
        var control = getSkinnable();
        var pelmedorLogo = new ImageView();
        pelmedorLogo.setFitHeight(50);
        pelmedorLogo.setPreserveRatio(true);
        pelmedorLogo.getStyleClass().add("logo");
        pelmedorLogo.visibleProperty().bind(control.showPelmedorLogoProperty());
        pelmedorLogo.managedProperty().bind(control.showPelmedorLogoProperty());

        var separator = new Separator();
        separator.setOrientation(Orientation.VERTICAL);
        separator.visibleProperty().bind(control.showPelmedorLogoProperty());
        separator.managedProperty().bind(control.showPelmedorLogoProperty());

        var customerLogo = new ImageView();
        // The customer logo is 50 high next to the first logo and 100 high when shown alone. With
        // the ratio preserved, its width is still capped at 200.
        customerLogo.fitHeightProperty().bind(Bindings.createDoubleBinding(() -> control.isShowPelmedorLogo() ? 50d : 100d, control.showPelmedorLogoProperty()));
        customerLogo.setFitWidth(200);
        customerLogo.setPreserveRatio(true);
        customerLogo.getStyleClass().add("customer-logo");
        customerLogo.imageProperty().bind(control.organisationLogoProperty());

        var header = new HBox(pelmedorLogo, separator, customerLogo);
        header.getStyleClass().add("header");
        // A 30px bottom margin, read by the parent VBox, separates the header from the form
        // fields.
        VBox.setMargin(header, new Insets(0, 0, 30, 0));
        return header;
    }

    private Label createErrorLabel() {
        var control = getSkinnable();
        // The initial "error" text is replaced at once by the binding below.
        var errorLabel = new Label("error");
        errorLabel.setWrapText(true);
        // USE_PREF_SIZE as the minimum height keeps wrapped, multi-line messages at their full
        // height instead of squeezing them.
        errorLabel.setMinHeight(Double.NEGATIVE_INFINITY);
        errorLabel.getStyleClass().add("error-label");
        errorLabel.textProperty().bind(control.errorMessageProperty());
        // Shown whenever the message is non-null, which is why every handler hides it with
        // setErrorMessage(null). An empty string would still make the label visible.
        errorLabel.visibleProperty().bind(control.errorMessageProperty().isNotNull());
        errorLabel.managedProperty().bind(errorLabel.visibleProperty());
        errorLabel.setMaxWidth(Double.MAX_VALUE);

        return errorLabel;
    }

    private Label createTokenLabel() {
        var control = getSkinnable();
        var mailLabel = new Label("Enter the code that was sent to you by mail.");
        mailLabel.getStyleClass().add("instruction-label");
        mailLabel
                .visibleProperty()
                .bind(control.loginStateProperty().isEqualTo(LoginState.FORGOT_PASSWORD_STEP2));
        mailLabel
                .managedProperty()
                .bind(control.loginStateProperty().isEqualTo(LoginState.FORGOT_PASSWORD_STEP2));

        return mailLabel;
    }

    /**
     * Disabled while busy or while the password is empty. Whitespace counts as non-empty here,
     * unlike the isBlank test used for ENTER in the password field.
     */
    private Button createLoginButton() {
        var control = getSkinnable();
        var loginButton = new Button("LOGIN");
        loginButton
                .disableProperty()
                .bind(control.busyProperty().or(control.passwordProperty().isEmpty()));
        loginButton
                .visibleProperty()
                .bind(control.loginStateProperty().isEqualTo(LoginState.LOGGING_IN));
        loginButton
                .managedProperty()
                .bind(control.loginStateProperty().isEqualTo(LoginState.LOGGING_IN));
        loginButton.setOnAction(evt -> performLogin(control));
        loginButton.getStyleClass().add("action-button");
        VBox.setMargin(loginButton, new Insets(20, 0, 0, 0));
        return loginButton;
    }

    /**
     * Shared by the login button and ENTER in the password field. Busy is set before the callback
     * runs, so the inputs lock and the caps-lock poller stops while login is under way.
     */
    private void performLogin(LoginView control) {
        control.setErrorMessage(null);
        control.setBusy(true);
        // getOnLogin() must be non-null. ENTER in the password field also comes through here, but
        // only when the login button would be enabled.
        control.getOnLogin().run();
    }

    private Button createSubmitButton() {
        var control = getSkinnable();
        var submitButton = new Button("SUBMIT");
        submitButton.getStyleClass().add("action-button");
        // The error is cleared first, then the action depends on the current state.
        submitButton.setOnAction(
                evt -> {
                    control.setErrorMessage(null);
                    // A plain switch statement with no LOGGING_IN case, so a submit in that state
                    // does nothing; the button is hidden then in any case.
                    switch (control.getLoginState()) {
                        case LoginState.FORGOT_PASSWORD_STEP1 -> {
                            // Clearing both new-password values before the reset request empties
                            // the fields through their bidirectional bindings, so step 2 starts
                            // blank. This branch does not set busy.
                            control.setNewPassword(null);
                            control.setConfirmNewPassword(null);
                            control.getOnInitializeForgotPassword().run();
                        }
                        case LoginState.FORGOT_PASSWORD_STEP2 -> {
                            // If either check fails, the failing fields are decorated and nothing
                            // else happens, and busy stays false.
                            boolean valid = validator.validate();
                            if (valid) {
                                // Clears the hint text before the callback runs. The label still
                                // stays visible as long as the first new-password field has text.
                                passwordStrengthLabel.setText(null);
                                control.setBusy(true);
                                control.getOnForgotPassword().run();
                            }
                        }
                        case LoginState.CHANGE_PASSWORD -> {
                            boolean valid = validator.validate();
                            if (valid) {
                                passwordStrengthLabel.setText(null);
                                control.setBusy(true);
                                control.getOnChangePassword().run();
                            }
                        }
                    }
                });

        return submitButton;
    }

    /**
     * Disabled while busy, so a running request cannot be abandoned from here. Cancel always
     * returns to LOGGING_IN.
     */
    private Button createCancelButton() {
        var control = getSkinnable();
        var cancelButton = new Button("CANCEL");
        cancelButton.disableProperty().bind(control.busyProperty());
        cancelButton.getStyleClass().add("action-button");
        cancelButton.setOnAction(
                evt -> {
                    control.setErrorMessage(null);
                    control.setLoginState(LoginState.LOGGING_IN);
                    // Blanks the hint. Its visibility still follows the new-password text, not
                    // this text.
                    passwordStrengthLabel.setText("");
                });
        return cancelButton;
    }

    private MyPasswordField createPasswordField() {
        var control = getSkinnable();
        // Sits inside the right edge of the password field. It is not focus-traversable, so Tab
        // moves from the field to the next control instead of stopping on the button.
        var forgotPasswordButton = new Button("Forgot Password");
        forgotPasswordButton.setCursor(Cursor.HAND);
        forgotPasswordButton.setFocusTraversable(false);
        forgotPasswordButton
                .visibleProperty()
                .bind(control.loginStateProperty().isEqualTo(LoginState.LOGGING_IN));
        forgotPasswordButton.setOnAction(
                evt -> {
                    control.setErrorMessage(null);
                    control.setLoginState(LoginState.FORGOT_PASSWORD_STEP1);
                });

        MyPasswordField passwordField = new MyPasswordField();
        passwordField.setPromptText("Password");
        passwordField.setRight(forgotPasswordButton);
        // The password field shows only for logging in and for changing a password.
        passwordField
                .visibleProperty()
                .bind(
                        control
                                .loginStateProperty()
                                .isEqualTo(LoginState.LOGGING_IN)
                                .or(control.loginStateProperty().isEqualTo(LoginState.CHANGE_PASSWORD)));
        passwordField
                .managedProperty()
                .bind(
                        control
                                .loginStateProperty()
                                .isEqualTo(LoginState.LOGGING_IN)
                                .or(control.loginStateProperty().isEqualTo(LoginState.CHANGE_PASSWORD)));
        passwordField.disableProperty().bind(control.busyProperty());
        // Any key press clears the error message. ENTER triggers login only in the LOGGING_IN
        // state and when the login button would be enabled.
        passwordField.setOnKeyPressed(
                evt -> {
                    control.setErrorMessage(null);
                    // This test uses isBlank, so a whitespace-only username or password is not
                    // submitted by ENTER.
                    if (evt.getCode() == KeyCode.ENTER
                            && control.getLoginState() == LoginState.LOGGING_IN
                            && !control.isBusy()
                            && !StringUtils.isBlank(control.getUsername())
                            && !StringUtils.isBlank(control.getPassword())) {
                        performLogin(control);
                    }
                });

        // only set focus when user name field is filled

        passwordField
                .sceneProperty()
                .addListener(
                        it -> {
                            // Focus goes here only when the username was prefilled, for example
                            // from preferences. The username field's own listener handles the
                            // blank case, so only one of the two fields requests focus.
                            if (passwordField.getScene() != null
                                    && StringUtils.isNotBlank(userNameField.getText())) {
                                passwordField.requestFocus();

                                // we need to do this when development mode is on (for prepopulated stored
                                // password)
                                if (control.isDevelopmentMode()) {
                                    // Moves the caret to the end of the stored password loaded
                                    // below, so typing continues after it.
                                    passwordField.positionCaret(passwordField.getLength());
                                }
                            }
                        });

        // Bound before the stored password is loaded, so the loaded text also reaches
        // control.passwordProperty.
        control.passwordProperty().bindBidirectional(passwordField.textProperty());

        // if run in browser mode, we can't use java prefs
        if (control.isDevelopmentMode() && !WebAPI.isBrowser()) {
            // A missing key yields the empty-string default given here.
            passwordField.setText(Preferences.userNodeForPackage(getClass()).get(PASSWORD_KEY, ""));
            passwordField
                    .textProperty()
                    .addListener(
                            it -> {
                                String text = passwordField.getText();
                                if (StringUtils.isNotBlank(text)) {
                                    Preferences.userNodeForPackage(getClass()).put(PASSWORD_KEY, text);
                                }
                            });
        }

        return passwordField;
    }

    private MyTextField createUserNameField(MyPasswordField passwordField) {
        var control = getSkinnable();
        Button changePasswordButton = new Button("Change Password");
        changePasswordButton.setCursor(Cursor.HAND);
        changePasswordButton.setFocusTraversable(false);
        changePasswordButton
                .visibleProperty()
                .bind(control.loginStateProperty().isEqualTo(LoginState.LOGGING_IN));
        changePasswordButton.setOnAction(
                evt -> {
                    control.setErrorMessage(null);
                    control.setLoginState(LoginState.CHANGE_PASSWORD);
                });

        // if run in browser mode, we can't use java prefs
        var userNameField = new MyTextField();
        // The stored name is loaded before the write listener is attached further down, so loading
        // it does not trigger a write back.
        if (!WebAPI.isBrowser()) {
            userNameField.setText(
                    Preferences.userNodeForPackage(getClass()).get(USERNAME_KEY, ""));
        }
        // Places the change-password button inside the right edge of the username field.
        userNameField.setRight(changePasswordButton);

        // only set focus when user name field is empty
        userNameField.sceneProperty().addListener(it -> {
            // Requests focus only for an empty name; otherwise the password field's scene listener
            // takes focus.
            if (userNameField.getScene() != null && StringUtils.isBlank(userNameField.getText())) {
                userNameField.requestFocus();
            }
        });

        userNameField.setPromptText("Username");
        // Locked while busy, like the other inputs.
        userNameField.disableProperty().bind(control.busyProperty());
        userNameField
                .visibleProperty()
                .bind(
                        control
                                .loginStateProperty()
                                .isEqualTo(LoginState.LOGGING_IN)
                                .or(
                                        control
                                                .loginStateProperty()
                                                .isEqualTo(LoginState.CHANGE_PASSWORD)
                                                .or(control.loginStateProperty().isEqualTo(LoginState.FORGOT_PASSWORD_STEP1))));
        userNameField
                .managedProperty()
                .bind(
                        control
                                .loginStateProperty()
                                .isEqualTo(LoginState.LOGGING_IN)
                                .or(
                                        control
                                                .loginStateProperty()
                                                .isEqualTo(LoginState.CHANGE_PASSWORD)
                                                .or(control.loginStateProperty().isEqualTo(LoginState.FORGOT_PASSWORD_STEP1))));
        // Any key press clears the error. ENTER only moves focus; login itself starts from the
        // password field or the button.
        userNameField.setOnKeyPressed(
                evt -> {
                    control.setErrorMessage(null);
                    if (evt.getCode() == KeyCode.ENTER) {
                        passwordField.requestFocus();
                    }
                });

        if (!WebAPI.isBrowser()) {
            // Every edit is written, including an empty name, unlike the password, which skips
            // blank text.
            userNameField
                    .textProperty()
                    .addListener(
                            it ->
                                    Preferences.userNodeForPackage(getClass())
                                            .put(USERNAME_KEY, userNameField.getText()));
        }

        // A one-way binding, so the control's username always follows the field, and setting it
        // directly on the control would throw because it is bound.
        control.usernameProperty().bind(userNameField.textProperty());
        // An event filter runs before the button handles the click. A click whose target is the
        // button itself switches to CHANGE_PASSWORD and is consumed. Clicks landing on the
        // button's inner text have a different target and reach the button's onAction, which sets
        // the same state.
        userNameField.addEventFilter(MouseEvent.MOUSE_CLICKED, evt -> {
            if (evt.getTarget() == changePasswordButton) {
                control.setLoginState(LoginState.CHANGE_PASSWORD);
                evt.consume();
            }
        });
        return userNameField;
    }

    /**
     * Shown only in forgot-password step 1; the control's email property follows the field's email
     * address one way.
     */
    private MyEmailField createMailField() {
        var control = getSkinnable();
        var emailField = new MyEmailField();
        emailField.setPromptText("email address, e.g. smith@company.co.uk");
        emailField.disableProperty().bind(control.busyProperty());
        emailField
                .visibleProperty()
                .bind(control.loginStateProperty().isEqualTo(LoginState.FORGOT_PASSWORD_STEP1));
        emailField
                .managedProperty()
                .bind(control.loginStateProperty().isEqualTo(LoginState.FORGOT_PASSWORD_STEP1));
        control.emailProperty().bind(emailField.emailAddressProperty());
        return emailField;
    }

    private TextField createTokenField() {
        var control = getSkinnable();
        // Returned as a MyTextField, so it carries the same hidden left icon as the username
        // field.
        var textField = new MyTextField();
        textField.setPromptText("Example: XA8871KL");
        textField
                .visibleProperty()
                .bind(control.loginStateProperty().isEqualTo(LoginState.FORGOT_PASSWORD_STEP2));
        textField
                .managedProperty()
                .bind(control.loginStateProperty().isEqualTo(LoginState.FORGOT_PASSWORD_STEP2));
        // Typing a token clears any error shown for the previous attempt.
        textField.textProperty().addListener(it -> control.setErrorMessage(null));
        textField.disableProperty().bind(control.busyProperty());

        // Every state change empties the token, so returning to step 2 always starts with a blank
        // code.
        control.loginStateProperty().addListener(it -> textField.setText(""));

        return textField;
    }

    /**
     * Called twice, with the prompt text telling the two fields apart. Both show only in
     * forgot-password step 2 and in change password.
     */
    private PasswordField createNewPasswordField(String text) {
        var control = getSkinnable();
        var passwordField = new MyPasswordField();
        passwordField.setPromptText(text);
        passwordField
                .visibleProperty()
                .bind(
                        control
                                .loginStateProperty()
                                .isEqualTo(LoginState.FORGOT_PASSWORD_STEP2)
                                .or(control.loginStateProperty().isEqualTo(LoginState.CHANGE_PASSWORD)));
        passwordField
                .managedProperty()
                .bind(
                        control
                                .loginStateProperty()
                                .isEqualTo(LoginState.FORGOT_PASSWORD_STEP2)
                                .or(control.loginStateProperty().isEqualTo(LoginState.CHANGE_PASSWORD)));
        // Editing either new password clears the error message.
        passwordField.textProperty().addListener(it -> control.setErrorMessage(null));
        passwordField.disableProperty().bind(control.busyProperty());

        return passwordField;
    }

    // Handy icon to indicate that user may have CAPS LOCK on in the password field
    class MyPasswordField extends CustomPasswordField {

        /**
         * An inner class because the icon binds to the outer skin's capsLock. The icon is visible
         * whenever the poller last reported caps lock on.
         */
        public MyPasswordField() {
            FontIcon lockedIcon = new FontIcon(MaterialDesign.MDI_APPLE_KEYBOARD_CAPS);
            StackPane lockedPane = new StackPane(lockedIcon);
            lockedPane.getStyleClass().add("locked-pane");
            lockedPane.visibleProperty().bind(capsLockProperty());
            setLeft(lockedPane);
        }
    }

    // handy looking icon to indicate that CAPS LOCK might be on/off in other type of
    // fields
    static class MyTextField extends CustomTextField {

        /**
         * The same icon as the password field, but always hidden and never bound to caps lock.
         */
        public MyTextField() {
            FontIcon lockedIcon = new FontIcon(MaterialDesign.MDI_APPLE_KEYBOARD_CAPS);
            StackPane lockedPane = new StackPane(lockedIcon);
            lockedPane.getStyleClass().add("locked-pane");
            lockedPane.setVisible(false);
            setLeft(lockedPane);
        }
    }

    // e-mail field in forgot password dialog
    static class MyEmailField extends EmailField {

        /**
         * EmailField wraps a text editor, so the hidden icon is placed on that editor's left side.
         */
        public MyEmailField() {
            FontIcon lockedIcon = new FontIcon(MaterialDesign.MDI_APPLE_KEYBOARD_CAPS);
            StackPane lockedPane = new StackPane(lockedIcon);
            lockedPane.getStyleClass().add("locked-pane");
            lockedPane.setVisible(false);
            getEditor().setLeft(lockedPane);
        }
    }

    // Thread that checks if CAPS LOCK is on or off in 300ms intervals
    class CapsLockRunnable implements Runnable {
        /**
         * The last state seen; it is read and written only inside runLater tasks, which run on the
         * FX thread.
         */
        private boolean capsLocked;
        private boolean running = true;

        public CapsLockRunnable() {
            LoggingDomain.VIEW.debug("created new CAPS LOCKED thread");
        }

        // stop the CAPS LOCK background thread
        public void stopThread() {
            LoggingDomain.VIEW.debug("stopping CAPS LOCKED thread");
            running = false;
        }

        // is it running
        public boolean isRunning() {
            return running;
        }

        // run and check CAPS LOCK state every 300ms
        @Override
        public void run() {
            // Each pass sleeps 300ms, then queues one key check on the FX thread. Stopping takes
            // effect at the next loop test.
            while (running) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    LoggingDomain.VIEW.error("interrupted update thread", e);
                    // Restores the interrupt status after logging; the loop itself keeps running
                    // until stopThread is called.
                    Thread.currentThread().interrupt();
                }

                try {
                    // Platform.isKeyLocked must be called on the FX thread, hence the check runs
                    // inside runLater.
                    Platform.runLater(() -> {
                        boolean lockingKeyState = capsLocked;

                        // execute in FX-THREAD
                        // returns true, false or empty if not supported
                        Optional<Boolean> keyLocked = Platform.isKeyLocked(KeyCode.CAPS);
                        // An empty Optional means the platform cannot report the key, so the
                        // previous state is kept and the flag never leaves false there.
                        if (keyLocked.isPresent()) {
                            lockingKeyState = keyLocked.get();
                        }

                        // Only changes are pushed, so the property and the debug log see each
                        // transition once.
                        if (lockingKeyState != capsLocked) {
                            capsLocked = lockingKeyState;
                            LoggingDomain.VIEW.debug("changing CAPS LOCKED state to " + capsLocked);
                            Platform.runLater(() -> LoginViewSkin.this.setCapsLock(capsLocked));
                        }
                    });
                } catch (HeadlessException _) {
                    // ignore as we don't want to do anything here if we are in headless mode
                }
            }
        }
    }
}
