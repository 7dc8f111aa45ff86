package uk.co.pelmedor.desktop.crmshell;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.dlsc.gemsfx.infocenter.Notification;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.MenuButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.configuration2.tree.ImmutableNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.util.WaitForAsyncUtils;

import retrofit2.Call;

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
    /** What the FX thread threw uncaught during the test (list listeners hand it there), as the program's user sees it in an error dialog. */
    protected final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void environment() throws Exception {
        System.setProperty("pelmedor.env", "DEV");
        // A fresh temporary directory per test class, so whatever the program keeps under the
        // user's home starts empty and never touches the real one.
        System.setProperty("user.home", Files.createTempDirectory("crm-home").toString());
    }

    // ApplicationExtension looks for @Start in the test class alone, so the program starts here.
    @BeforeEach
    void startProgram() {
        // Runs on the FX thread, so its own uncaught exceptions land in uncaught; closeProgram
        // removes the handler again.
        interact(() -> Thread.currentThread().setUncaughtExceptionHandler((_, e) -> {
            uncaught.add(e);
            e.printStackTrace();
        }));
        // A Stage may only be built on the FX thread, hence interact.
        interact(() -> start(new Stage()));
    }

    /**
     * Each test has a program of its own: its window closes, and the presenter and builder
     * factories, which keep the first shell of the JVM as the program has only one, forget it.
     */
    @AfterEach
    void closeProgram() throws ReflectiveOperationException {
        interact(() -> shell.getScene().getWindow().hide());
        interact(() -> Thread.currentThread().setUncaughtExceptionHandler(null));
        for (Class<?> factory : List.of(CrmPresenterFactory.class, CrmInjectorBuilderFactory.class)) {
            // getDeclaredField throws NoSuchFieldException if either factory has no static field
            // named instance, failing every test's teardown.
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
            // Each module is bound, as the very instance ModulesManager lists, to its runtime
            // class, so injecting that class gives the module the shell shows.
            for (ShellModule<?, ?> module : modulesManager.getModules()) {
                @SuppressWarnings("unchecked") Class<ShellModule<?, ?>> type = (Class<ShellModule<?, ?>>) module.getClass();
                binder.bind(type).toInstance(module);
            }
        }, new RemoteServices(), binder -> binder.bind(Shell.class).to(CrmShell.class));
        // Views that afterburner builds take their dependencies from the same Guice injector.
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
        // First and last name joined by one space, e.g. "Ada" and "Lovelace" give "Ada Lovelace".
        shellUser.setFullName(user.getFirstName() + " " + user.getLastName());
        shellUser.setFirstName(user.getFirstName());
        shellUser.setLastName(user.getLastName());
        shellUser.setId(user.getId());

        shell = context.getInstance(CrmShell.class);
        shell.setContext(context);
        shell.setUser(shellUser);
        stage.setScene(new Scene(shell, 1600, 1000));
        stage.show();
        // Not waited on: modules get ready in the background, and openModule waits for readiness.
        signIn();
    }

    /**
     * Opens the module as the shell's Modules menu does, once it is ready, and waits for its view.
     */
    protected <M extends ShellModule<?, ?>> M openModule(Class<M> type) {
        // Throws NoSuchElementException when no listed module has the type; of several, the first
        // listed wins.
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
        // Queried again after the wait, so a node that went in between makes this throw.
        press(lookup(text).match(this::showing).queryAs(Node.class));
    }

    // a button fires as its keyboard action does: in the test window, mouse clicks on buttons in
    // the page's top row did not reach them
    protected void press(Node node) {
        // MenuButtons still get a real mouse click; other buttons are fired directly.
        if (node instanceof ButtonBase button && !(node instanceof MenuButton)) {
            interact(button::fire);
        } else {
            clickOn(node);
        }
    }

    /**
     * Fires the last showing, enabled button whose text is the text (in any case), once there is one.
     */
    protected void press(String text) {
        AtomicReference<ButtonBase> button = new AtomicReference<>();
        // The button seen by the condition is kept and fired, so no second lookup can pick another
        // one.
        await(() -> button(text).map(found -> { button.set(found); return true; }).orElse(false));
        interact(button.get()::fire);
    }

    private Optional<ButtonBase> button(String text) {
        // A button without text never matches. Of several matches, reduce keeps the last in lookup
        // order.
        return lookup((ButtonBase b) -> text.equalsIgnoreCase(b.getText()) && !b.isDisabled() && b.getScene() != null && showing(b))
                .queryAllAs(ButtonBase.class).stream().reduce((first, last) -> last);
    }

    /**
     * Clicks the node as the mouse does, the given number of times.
     */
    protected void click(Node node, int clickCount) {
        // Synthesized at (0, 0) with no modifier keys, primary button down, not a popup trigger
        // and still since the press; a count of 2 reads as a double click to handlers that check
        // getClickCount.
        interact(() -> node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, clickCount,
                false, false, false, false, true, false, false, true, false, true, null)));
    }

    protected boolean showing(Node node) {
        // Visible only if the node and every ancestor are; whether a window shows is not checked.
        return node.isVisible() && (node.getParent() == null || showing(node.getParent()));
    }

    /**
     * Clicks the SAVE button on the tab of the module's selected session once it shows (the session
     * has unsaved changes), then waits until the session is saved and the button goes.
     */
    protected void save(CrmModuleWithSessionSupport<?, ?> module) {
        // Taken before the click, so the wait below stays on this session even if another is
        // selected meanwhile.
        uk.co.pelmedor.desktop.crmshell.Session<?, ?> session = module.getSelectedSession();
        await(() -> saveButton(session).isPresent());
        click(saveButton(session).orElseThrow(), 1);
        await(() -> !session.isDirty() && !session.isSaving());
    }

    private Optional<Node> saveButton(uk.co.pelmedor.desktop.crmshell.Session<?, ?> session) {
        // Every .session-strip-cell is cast to SessionStripCell; sessions are matched by identity.
        return lookup(".session-strip-cell").match(cell -> ((SessionStripCell<?>) cell).getItem() == session)
                .lookup(".save-button").match(this::showing).tryQuery();
    }

    /**
     * The body of the service's answer.
     */
    protected static <T> T body(Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Waits up to 30 seconds for the condition, then for the FX events it caused. A lookup that
     * meets a scene graph that the FX thread is changing meanwhile is tried again; the failure
     * carries the last exception that the condition threw.
     */
    protected void await(Callable<Boolean> condition) {
        AtomicReference<Exception> last = new AtomicReference<>();
        try {
            WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> {
                try {
                    return condition.call();
                } catch (NoSuchElementException | IndexOutOfBoundsException | ConcurrentModificationException e) {
                    last.set(e);
                    return false;
                }
            });
        } catch (Exception e) {
            throw new AssertionError("condition not met in 30 seconds", last.get() != null ? last.get() : e);
        }
        // Lets the events that the condition's change triggered run before the test goes on.
        WaitForAsyncUtils.waitForFxEvents();
    }

    /**
     * Runs the action that opens the program's native file dialog and picks the file in it. The
     * dialog takes keyboard input only once it has the focus, which xdotool gives it: the window of
     * GTK's "java" class that the action shows (the chooser may have no title). Skipped without
     * xdotool.
     */
    protected void chooseFile(Runnable opener, Path file) {
        // Without xdotool the test is skipped, not failed.
        assumeTrue(xdotool("version") != null, "xdotool drives the native file dialog");
        List<String> before = windows();
        // Posted rather than run with interact, because a native file dialog call returns only
        // when the dialog closes.
        Platform.runLater(opener);
        try {
            WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> windows().stream().anyMatch(w -> !before.contains(w)));
        } catch (java.util.concurrent.TimeoutException e) {
            throw new AssertionError("no file dialog shown", e);
        }
        // Of several new windows, the last one xdotool lists is taken.
        String dialog = windows().stream().filter(w -> !before.contains(w)).toList().getLast();
        xdotool("windowfocus", "--sync", dialog);
        sleep(500);
        // Ctrl+L opens the GTK chooser's location entry; the pauses give the dialog time to take
        // focus and open it.
        xdotool("key", "ctrl+l");
        sleep(500);
        // 30 ms between typed characters.
        xdotool("type", "--delay", "30", file.toString());
        sleep(300);
        xdotool("key", "Return");
    }

    private static List<String> windows() {
        String found = xdotool("search", "--onlyvisible", "--classname", "^java$");
        // A failed or empty search gives no windows.
        return found == null || found.isBlank() ? List.of() : List.of(found.strip().split("\\s+"));
    }

    /**
     * The output of the xdotool command, or null when it fails or is missing.
     */
    private static String xdotool(String... arguments) {
        List<String> command = new ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // A command that takes longer than 30 seconds is killed and counts as failed.
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return null;
            }
            return process.exitValue() == 0 ? new String(process.getInputStream().readAllBytes()) : null;
        } catch (IOException | InterruptedException e) {
            // A missing xdotool fails to start with IOException, which is how the version check
            // detects it.
            return null;
        }
    }

    // the modules get ready and the workspace is restored, as UIInstance does on each sign-in
    private void signIn() {
        // Only CrmModules get postLogin. If any future fails, allOf fails and loadState never
        // runs; otherwise it runs on whichever thread completes the last future.
        List<CompletableFuture<Void>> ready = shell.getModules().stream().filter(CrmModule.class::isInstance).map(m -> ((CrmModule<?>) m).postLogin()).toList();
        CompletableFuture.allOf(ready.toArray(CompletableFuture[]::new)).thenRun(shell::loadState);
    }

    /**
     * Signs out and in again in the same run, as UIInstance does: the workspace is saved to the
     * state file and the modules are closed; the next sign-in reads the state file and restores it.
     */
    protected void signOutAndIn() {
        XMLConfiguration configuration = context.getInstance(XMLConfiguration.class);
        AtomicReference<ImmutableNode> stateFile = new AtomicReference<>();
        interact(() -> {
            shell.saveState();
            // The root node after saveState is the saved state file; it is put back before the
            // next sign-in, so loadState reads that state.
            stateFile.set(configuration.getNodeModel().getNodeHandler().getRootNode());
            shell.closeModules(true);
        });
        interact(() -> {
            configuration.getNodeModel().setRootNode(stateFile.get());
            signIn();
        });
    }

    /** The showing node of the type that passes the test, once there is one. */
    protected <T extends Node> T node(Class<T> type, Predicate<T> test) {
        await(() -> find(type, test).isPresent());
        return find(type, test).orElseThrow();
    }

    protected <T extends Node> Optional<T> find(Class<T> type, Predicate<T> test) {
        // Unlike showing, only the node's own visibility is checked; the first match is returned.
        return from(shell).lookup((Node n) -> type.isInstance(n) && n.isVisible() && test.test(type.cast(n))).tryQuery().map(type::cast);
    }

    /**
     * The notifications that the shell shows.
     */
    @SuppressWarnings("unchecked")
    protected List<Notification<Object>> notifications() {
        // Copied on the FX thread within 5000 ms so the list is not read while it changes. Only
        // the first notification group is read, and getFirst throws if there is none.
        return WaitForAsyncUtils.waitForAsyncFx(5000, () -> List.copyOf((List<Notification<Object>>) (List<?>) shell.getNotificationGroups().getFirst().getNotifications()));
    }
}
