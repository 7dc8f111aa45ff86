package uk.co.pelmedor.desktop.crmshell;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.MenuButton;
import javafx.stage.Stage;

import org.apache.commons.configuration2.XMLConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.util.WaitForAsyncUtils;

import uk.co.pelmedor.crm.session.management.service.client.SessionServices;
import uk.co.pelmedor.crm.session.management.model.Session;
import uk.co.pelmedor.crm.session.management.model.User;
import uk.co.pelmedor.desktop.crmshell.remote.RemoteServices;
import uk.co.pelmedor.desktop.crmshell.util.CrmInjectorBuilderFactory;
import uk.co.pelmedor.desktop.crmshell.util.CrmPresenterFactory;
import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.shell.ShellModule;
import uk.co.pelmedor.desktop.shell.ShellUser;
import uk.co.pelmedor.desktop.shell.util.ModulesManager;

/**
 * The program joined as 017's UIInstance joins it (getCDIModules: the modules that ServiceLoader
 * finds, each bound to its own class, RemoteServices, Shell as CrmShell), in the DEV environment,
 * signed in as the seed account demo, with CrmShell shown in a window. Job tests extend it, open
 * their module and drive it through its own controllers against the in-memory services.
 */
@ExtendWith(ApplicationExtension.class)
public abstract class ProgramTest extends FxRobot {

    protected Injector context;
    protected CrmShell shell;

    @BeforeAll
    static void environment() throws Exception {
        System.setProperty("pelmedor.env", "DEV");
        System.setProperty("user.home", Files.createTempDirectory("crm-home").toString());
    }

    // ApplicationExtension looks for @Start in the test class alone, so the program starts here.
    @BeforeEach
    void startProgram() {
        interact(() -> start(new Stage()));
    }

    /**
     * Each test has a program of its own: its window closes, and the presenter and builder
     * factories, which keep the first shell of the JVM as the program has only one, forget it.
     */
    @AfterEach
    void closeProgram() throws ReflectiveOperationException {
        interact(() -> shell.getScene().getWindow().hide());
        for (Class<?> factory : List.of(CrmPresenterFactory.class, CrmInjectorBuilderFactory.class)) {
            Field instance = factory.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private void start(Stage stage) {
        ModulesManager modulesManager = new ModulesManager();
        XMLConfiguration configuration = new XMLConfiguration();
        context = Guice.createInjector(binder -> {
            binder.bind(ModulesManager.class).toInstance(modulesManager);
            binder.bind(XMLConfiguration.class).toInstance(configuration);
            for (ShellModule<?, ?> module : modulesManager.getModules()) {
                @SuppressWarnings("unchecked") Class<ShellModule<?, ?>> type = (Class<ShellModule<?, ?>>) module.getClass();
                binder.bind(type).toInstance(module);
            }
        }, new RemoteServices(), binder -> binder.bind(Shell.class).to(CrmShell.class));
        com.airhacks.afterburner.injection.Injector.setInstanceSupplier(context::getInstance);

        User account = new User();
        account.setUserName("demo");
        account.setPassword("Demo-Pass-2024!");
        Session session;
        try {
            session = context.getInstance(SessionServices.class).login(account).execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        User user = session.getLoggedInUser();
        ShellUser shellUser = new ShellUser();
        shellUser.setUserObject(user);
        shellUser.setUsername(session.getLoggedInUserUsername());
        shellUser.setFullName(user.getFirstName() + " " + user.getLastName());
        shellUser.setFirstName(user.getFirstName());
        shellUser.setLastName(user.getLastName());
        shellUser.setId(user.getId());

        shell = context.getInstance(CrmShell.class);
        shell.setContext(context);
        shell.setUser(shellUser);
        stage.setScene(new Scene(shell, 1600, 1000));
        stage.show();
        List<CompletableFuture<Void>> ready = shell.getModules().stream().filter(CrmModule.class::isInstance).map(m -> ((CrmModule<?>) m).postLogin()).toList();
        CompletableFuture.allOf(ready.toArray(CompletableFuture[]::new)).thenRun(shell::loadState);
    }

    /**
     * Opens the module as the shell's Modules menu does, once it is ready, and waits for its view.
     */
    protected <M extends ShellModule<?, ?>> M openModule(Class<M> type) {
        M module = shell.getModules().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
        await(() -> module.readyProperty().get());
        interact(() -> shell.openModule(module));
        await(() -> module.getView() != null && module.getView().getScene() != null);
        return module;
    }

    /**
     * Presses the showing control with the text once it shows.
     */
    protected void click(String text) {
        await(() -> lookup(text).match(this::showing).tryQuery().isPresent());
        press(lookup(text).match(this::showing).queryAs(Node.class));
    }

    // a button fires as its keyboard action does: in the test window, mouse clicks on buttons in
    // the page's top row did not reach them
    protected void press(Node node) {
        if (node instanceof ButtonBase button && !(node instanceof MenuButton)) {
            interact(button::fire);
        } else {
            clickOn(node);
        }
    }

    protected boolean showing(Node node) {
        return node.isVisible() && (node.getParent() == null || showing(node.getParent()));
    }

    /**
     * Waits up to 30 seconds for the condition, then for the FX events it caused.
     */
    protected void await(Callable<Boolean> condition) {
        try {
            WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, condition);
        } catch (Exception e) {
            throw new AssertionError("condition not met in 30 seconds", e);
        }
        WaitForAsyncUtils.waitForFxEvents();
    }

    /**
     * Picks the file in the native file dialog with the title (shared by the job tests that upload a
     * file). The dialog takes keyboard input only once it has the focus, which xdotool gives it.
     */
    protected static void chooseNativeFile(String title, Path file) {
        Assumptions.assumeTrue(xdotool("version"), "xdotool drives the native file dialog");
        xdotool("search", "--sync", "--name", title, "windowfocus", "--sync", "sleep", "0.5", "key", "ctrl+l", "sleep", "0.5",
                "type", "--delay", "30", file.toString());
        xdotool("sleep", "0.3", "key", "Return");
    }

    /** Runs xdotool with the arguments, for at most 30 seconds; whether it succeeded. */
    protected static boolean xdotool(String... arguments) {
        List<String> command = new ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(arguments));
        try {
            Process process = new ProcessBuilder(command).inheritIO().start();
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return false;
            }
            return process.exitValue() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }
}
