/*
 * End-to-end TestFX tests that start the full UI instance on a new stage and drive it from the
 * login view. They cover signing in, a refused password, a password change, a reset by mailed
 * token, and signing out and in again. The home directory is a temporary one, so anything the run
 * writes under it stays out of the real home. Each check waits up to 30 seconds for its condition
 * and then for pending FX events, because results appear some time after the actions that cause
 * them.
 */
package uk.co.pelmedor.desktop.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.gemsfx.EmailField;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.LoginView;
import uk.co.pelmedor.desktop.shell.LoginView.LoginState;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;

// Accounts from stubs' pelmedor-seed.json, one per test, as the in-memory services keep changed passwords for the run.
@ExtendWith(ApplicationExtension.class)
class UIInstanceTest extends FxRobot {

    private UIInstance app;

    @BeforeAll
    static void home() throws Exception {
        // Runs before any stage starts, so a home directory read during start already sees the
        // temporary path.
        System.setProperty("user.home", Files.createTempDirectory("crm-home").toString());
    }

    @Start
    void start(Stage primaryStage) {
        app = new UIInstance();
        // A new stage is passed instead of the given primary stage; lookup still finds its nodes
        // because it searches all open windows.
        app.start(new Stage());
    }

    private LoginView loginView() throws Exception {
        // The login view appears only after start, so the lookup is awaited before querying.
        await(() -> lookup(".login-view").tryQuery().isPresent());
        return lookup(".login-view").query();
    }

    private void type(String prompt, String text) {
        TextField field = lookup((TextField t) -> prompt.equals(t.getPromptText())).query();
        interact(() -> field.setText(text));
    }

    private void await(Callable<Boolean> condition) throws Exception {
        WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, condition);
        // Draining pending FX events after the condition holds lets follow-up lookups see a
        // settled scene graph.
        WaitForAsyncUtils.waitForFxEvents();
    }

    private void signIn(String user, String password) throws Exception {
        loginView();
        type("Username", user);
        type("Password", password);
        clickOn("LOGIN");
    }

    @Test
    void seedAccountSignsInAndShowsTheShell() throws Exception {
        signIn("demo", "Demo-Pass-2024!");
        // Signed in means the shell exists, sits in a scene, and the login view is gone.
        await(() -> app.getShell() != null && app.getShell().getScene() != null && lookup(".login-view").tryQuery().isEmpty());
        assertEquals("Dana Demo", app.getShell().getUser().getFullName());
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        signIn("demo", "not-the-password");
        LoginView view = loginView();
        await(() -> view.getErrorMessage() != null);
        assertEquals("Invalid username or password.", view.getErrorMessage());
        // A refused login keeps the view in the logging-in state.
        assertEquals(LoginState.LOGGING_IN, view.getLoginState());
    }

    @Test
    void passwordChangeLetsTheUserSignInWithTheNewPassword() throws Exception {
        LoginView view = loginView();
        clickOn("Change Password");
        type("Username", "sam.taylor");
        type("Password", "Taylor-Pass-2024!");
        type("New password", "Harbour-Lantern-77!");
        type("Confirm new password", "Harbour-Lantern-77!");
        clickOn("SUBMIT");
        await(() -> view.getLoginState() == LoginState.LOGGING_IN);
        // After the change the view returns to logging in with the new password already filled in,
        // so clicking LOGIN alone signs in.
        assertEquals("Harbour-Lantern-77!", view.getPassword());
        clickOn("LOGIN");
        await(() -> app.getShell() != null && app.getShell().getScene() != null);
    }

    @Test
    void resetWithTheMailedTokenSetsANewPassword() throws Exception {
        LoginView view = loginView();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The reset token is read from standard error, so that stream is captured during the
        // request and restored in finally even if the wait fails.
        System.setErr(new PrintStream(log, true));
        try {
            clickOn("Forgot Password");
            type("Username", "alex.morgan");
            EmailField mail = lookup(".email-field").query();
            interact(() -> mail.setEmailAddress("alex.morgan@example.com"));
            clickOn("SUBMIT");
            await(() -> view.getLoginState() == LoginState.FORGOT_PASSWORD_STEP2);
        } finally {
            System.setErr(err);
        }
        // Group 1 holds the token's digits, which follow the user's address in angle brackets.
        Matcher token = Pattern.compile("password reset token for alex.morgan <.*>: (\\d+)").matcher(log.toString());
        assertTrue(token.find());
        type("Example: XA8871KL", token.group(1));
        type("New password", "Quarry-Meadow-42!");
        type("Confirm new password", "Quarry-Meadow-42!");
        clickOn("SUBMIT");
        await(() -> view.getLoginState() == LoginState.LOGGING_IN);
        assertEquals("Quarry-Meadow-42!", view.getPassword());
    }

    @Test
    void signingOutAndInAgainRestoresTheModulesAndSessions() throws Exception {
        signIn("demo", "Demo-Pass-2024!");
        await(() -> app.getShell() != null && app.getShell().getScene() != null && lookup(".login-view").tryQuery().isEmpty());
        CrmShell shell = app.getShell();
        CustomerManagementModule module = (CustomerManagementModule) shell.getModules().stream().filter(CustomerManagementModule.class::isInstance).findFirst().orElseThrow();
        await(() -> module.readyProperty().get());
        interact(() -> shell.openModule(module));
        interact(() -> module.showCustomer("CUST-1001"));
        // One open session for the shown customer is the state that signing out must preserve.
        await(() -> module.getSessions().size() == 1);

        MenuItem logout = shell.getUserMenuItems().stream().filter(item -> "Logout".equals(item.getText())).findFirst().orElseThrow();
        interact(logout::fire);
        signIn("demo", "Demo-Pass-2024!");
        // The same shell and module instances are reused after signing in again; the module must
        // be active again with its one session restored.
        await(() -> shell.getActiveModules().contains(module) && module.getSessions().size() == 1);
        assertEquals("CUST-1001", module.getSessions().getFirst().getId());
    }
}
