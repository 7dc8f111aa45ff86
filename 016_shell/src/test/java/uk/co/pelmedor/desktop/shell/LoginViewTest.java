/*
 * TestFX tests of the login view in a fresh stage, counting how often its login handler runs.
 * Fields are found by their prompt text and the button by its text, and values are set on the FX
 * thread through interact. The tests cover the busy state and cursor after signing in, and the
 * login button being enabled only once a password is entered. They also cover retyped credentials
 * clearing the error message, and Enter in the password field acting only in the logging-in state.
 */
package uk.co.pelmedor.desktop.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.event.Event;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

import uk.co.pelmedor.desktop.shell.LoginView.LoginState;

@ExtendWith(ApplicationExtension.class)
class LoginViewTest extends FxRobot {

    private LoginView loginView;
    /**
     * Counts calls of the login handler; each test starts at zero because JUnit creates a new test
     * instance for each test method.
     */
    private final AtomicInteger logins = new AtomicInteger();

    @Start
    void start(Stage stage) {
        loginView = new LoginView();
        loginView.setOnLogin(logins::incrementAndGet);
        stage.setScene(new Scene(loginView, 600, 600));
        stage.show();
    }

    private void type(String prompt, String text) {
        TextField field = lookup((TextField t) -> prompt.equals(t.getPromptText())).query();
        // The text is set directly rather than typed, so no key events reach the field.
        interact(() -> field.setText(text));
    }

    private Button loginButton() {
        return lookup((Button b) -> "LOGIN".equals(b.getText())).query();
    }

    @Test
    void signingInRunsTheLoginHandlerAndMarksTheViewBusy() {
        // An error is set first so the test can show that signing in clears it.
        interact(() -> loginView.setErrorMessage("Invalid username or password."));
        type("Username", "jsmith");
        type("Password", "secret");
        clickOn(loginButton());

        assertEquals(1, logins.get());
        assertEquals("jsmith", loginView.getUsername());
        assertTrue(loginView.isBusy());
        assertEquals(Cursor.WAIT, loginView.getCursor());
        assertNull(loginView.getErrorMessage());
    }

    @Test
    void loginIsOnlyPossibleOnceAPasswordIsEntered() {
        // The button is checked with an empty password before any password is entered.
        type("Password", "");
        assertTrue(loginButton().isDisabled());
        type("Password", "secret");
        assertFalse(loginButton().isDisabled());
    }

    @Test
    void retypingTheCredentialsClearsTheErrorAndTheEndOfBusyRestoresTheCursor() {
        interact(() -> {
            loginView.setBusy(true);
            loginView.setBusy(false);
            loginView.setErrorMessage("Invalid username or password.");
        });
        type("Username", "someone");
        assertNull(loginView.getErrorMessage());
        assertEquals(Cursor.DEFAULT, loginView.getCursor());
    }

    @Test
    void enterInThePasswordFieldSignsInOnlyFromTheLoginState() {
        type("Username", "jsmith");
        type("Password", "secret");
        TextField password = lookup((TextField t) -> "Password".equals(t.getPromptText())).query();
        // A synthetic Enter press; it is copied with the password field as source and target so
        // that the field's own handlers receive it.
        KeyEvent enter = new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false);

        interact(() -> loginView.setLoginState(LoginState.CHANGE_PASSWORD));
        interact(() -> Event.fireEvent(password, enter.copyFor(password, password)));
        assertEquals(0, logins.get());
        assertFalse(loginView.isBusy());

        interact(() -> loginView.setLoginState(LoginState.LOGGING_IN));
        interact(() -> Event.fireEvent(password, enter.copyFor(password, password)));
        assertEquals(1, logins.get());
        assertTrue(loginView.isBusy());
    }
}
