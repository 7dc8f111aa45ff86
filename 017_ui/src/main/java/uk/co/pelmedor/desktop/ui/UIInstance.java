/*
 * Starts one CRM client UI instance, on the desktop or in a browser, by building a login window
 * and wiring its login, password-change and password-reset actions to remote services. The Guice
 * injector is built lazily in getContext and also serves afterburner views. Startup loads the
 * organisation logo first and then the deployment mode, and only a successful deployment-mode
 * lookup shows the stage. A successful login reads a per-user XML state file into the
 * configuration the injector hands out, puts the shell behind the login view, and waits for every
 * CRM module's post-login future before loading state and turning on autosave. Logout saves state,
 * turns autosave off, closes the modules and keeps the same shell for the next login.
 */
package uk.co.pelmedor.desktop.ui;

import com.dlsc.gemsfx.util.StageManager;
import com.dlsc.retrofitfx.HttpStatusCode;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;
import com.google.inject.CreationException;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.spi.Message;
import com.jpro.webapi.WebAPI;

import fr.brouillard.oss.cssfx.CSSFX;
import fr.brouillard.oss.cssfx.impl.log.CSSFXLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import net.synedra.validatorfx.DefaultDecoration;
import net.synedra.validatorfx.StyleClassDecoration;

import netscape.javascript.JSException;

import okhttp3.ResponseBody;

import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.pelmedor.crm.common.env.EnvironmentDefinition;
import uk.co.pelmedor.crm.common.env.PelmedorEnvironment;
import uk.co.pelmedor.crm.common.env.PelmedorEnvironments;
import uk.co.pelmedor.crm.common.ext.passwords.PasswordUtil;
import uk.co.pelmedor.crm.organisation.service.client.OrganisationServices;
import uk.co.pelmedor.crm.organisation.service.model.DeploymentMode;
import uk.co.pelmedor.crm.session.management.model.ChangePasswordRequest;
import uk.co.pelmedor.crm.session.management.model.ChangePasswordWithTokenRequest;
import uk.co.pelmedor.crm.session.management.model.ResetPasswordRequest;
import uk.co.pelmedor.crm.session.management.model.Session;
import uk.co.pelmedor.crm.session.management.model.User;
import uk.co.pelmedor.crm.session.management.service.client.SessionServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.crmshell.CrmModule;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.remote.RemoteServices;
import uk.co.pelmedor.desktop.crmshell.util.EnvUtil;
import uk.co.pelmedor.desktop.shell.CustomStage;
import uk.co.pelmedor.desktop.shell.LoginView;
import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.shell.ShellModule;
import uk.co.pelmedor.desktop.shell.ShellUser;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.shell.util.ModulesManager;

/**
 * Application entry point for one UI instance; start registers it as the default uncaught
 * exception handler, but only in development or with the cssfx property, and never in a browser.
 */
public class UIInstance extends PelmedorApp implements Thread.UncaughtExceptionHandler {

    /**
     * Upper caps on the initial window size; start also applies floors of 1400 by 900. For a 1920
     * by 1080 visual area, 70% gives 1344 by 756, so the floors raise the window to 1400 by 900;
     * for 2560 by 1440, 1792 is capped to 1600 and 1008 is raised to 900.
     */
    private static final int MAX_WINDOW_WIDTH = 1600;
    private static final int MAX_WINDOW_HEIGHT = 1200;

    private static final Logger log = LoggerFactory.getLogger(UIInstance.class);

    /**
     * Created once by getContext, which is synchronized so concurrent first calls share one
     * injector.
     */
    private Injector context;

    /**
     * Null until the first login reads the state file. The injector's provider reads this field at
     * each lookup, so injections made after a later login see the newly read configuration.
     */
    private XMLConfiguration configuration;

    // writes the configuration to the user's state file
    private FileBasedConfigurationBuilder<XMLConfiguration> configurationBuilder;

    /**
     * Taken from the cloud.instance.tld system property, then the CLOUD_INSTANCE_TLD variable,
     * with a fixed fallback when blank. It appears in the non-production stage title and in the
     * state file name.
     */
    private String cloudInstanceTld;

    /**
     * Set by loginSuccessful and passed back to the logout service by doLogout.
     */
    private Session session;

    /**
     * Root of the scene. It holds the login custom stage alone, the shell stage alone, or both
     * while post-login work runs, with the login stage added last so it stays on top.
     */
    private AnchorPane anchorPane;

    /**
     * The login stage is built once in start. The shell stage is built on the first login only and
     * then reused.
     */
    private CustomStage customStageWithLoginView;
    private CustomStage customStageWithInfoCenterAndShell;

    private Stage stage;
    private Scene scene;

    /**
     * Created in start. uncaughtException falls back to it when there is no shell to show an error
     * in.
     */
    private LoginView loginView;
    private CrmShell shell;

    /**
     * Builds the injector's modules. The first binds one new ModulesManager and binds every
     * ShellModule it returns as an instance under its own runtime class, so injecting a concrete
     * module type yields the instance the manager holds. It also binds XMLConfiguration to a
     * provider that reads the configuration field at each lookup. RemoteServices is added next,
     * then a binding of Shell to CrmShell.
     */
    private List<Module> getCDIModules() {
        Module modulesModule = binder -> {
            ModulesManager modulesManager = new ModulesManager();
            binder.bind(ModulesManager.class).toInstance(modulesManager);
            binder.bind(XMLConfiguration.class).toProvider(() -> configuration);
            for (ShellModule<?,?> module : modulesManager.getModules()) {
                // getClass gives Class<? extends ShellModule>, so an unchecked cast is needed to
                // bind each module by its exact runtime class.
                @SuppressWarnings("unchecked") Class<ShellModule<?,?>> type = (Class<ShellModule<?, ?>>) module.getClass();
                binder.bind(type).toInstance(module);
            }
        };

        List<Module> result = new ArrayList<>();
        result.add(modulesModule);
        result.add(new RemoteServices());

        result.add((Module) binder -> {
            binder.bind(Shell.class).to(CrmShell.class);
        });
        return result;
    }

    /**
     * On first call it creates the injector and installs a supplier into afterburner's injector,
     * so views built by afterburner get their instances from Guice. A lookup failure there is
     * logged and rethrown as a CreationException naming the type.
     */
    public synchronized Injector getContext() {
        if (context == null) {
            // create main injector
            List<Module> cdiModules = getCDIModules();
            context = Guice.createInjector(cdiModules);

            com.airhacks.afterburner.injection.Injector.setInstanceSupplier(c -> {
                try {
                    return context.getInstance(c);
                } catch (Exception e) {
                    LoggingDomain.VIEW.error("error when trying to get a new instance of {}", c, e);
                    throw new CreationException(Lists.newArrayList(new Message("injection failed, type = " + c.getName(), e)));
                }
            });
        }
        return context;
    }

    @Override
    public void start(final Stage primaryStage) {
        // A plain file with this name in the home directory blocks the application directory used
        // by getStateFile. Here it is only reported on stderr; the user-facing alert comes later,
        // in handleDeploymentModeLookupSuccess.
        final File file = new File(System.getProperty("user.home"), "acme-crm");
        if (file.exists() && file.isFile()) {
            System.err.println("A file called 'acme-crm' is preventing the creation of the applications logging and session management directory.");
        }

        // Validation messages of WARNING or ERROR severity get a style-class decoration of that
        // name; any other severity gets null from the factory.
        DefaultDecoration.setFactory(msg -> {
            // change the popup styling depending on severity
            switch (msg.getSeverity()) {
                case WARNING:
                    return new StyleClassDecoration("warning");
                case ERROR:
                    return new StyleClassDecoration("error");
            }

            return null;
        });

        // In a browser, closing the instance calls stop(); an exception from stop is logged and
        // not rethrown.
        if (WebAPI.isBrowser()) {
            LoggingDomain.VIEW.info("starting UI instance, ID = {}", WebAPI.getWebAPI(primaryStage).getInstanceID());
            WebAPI.getWebAPI(primaryStage).addInstanceCloseListener(() -> {
                LoggingDomain.VIEW.info("stopping UI instance{}", WebAPI.getWebAPI(primaryStage).getInstanceID());
                try {
                    stop();
                } catch (Exception e) {
                    LoggingDomain.VIEW.error("error when trying to stop application / UI instance in web context (JPRO)", e);
                }
            });
        }

        // CSS reload logging and the default uncaught exception handler are both set up only in
        // development or with -Dcssfx=true, and only outside a browser. CSSFX.start below runs in
        // every case.
        if ((EnvUtil.isDev() || Boolean.getBoolean("cssfx")) && !WebAPI.isBrowser()) {
            CSSFXLogger.setLoggerFactory(loggerName -> (level, message, args) -> {
                // CSSFX passes a printf-style format and its arguments. NONE maps to trace and
                // INFO to debug, one level lower than their names suggest.
                String logMessage = String.format(message, args);
                switch (level) {
                    case NONE:
                        LoggingDomain.CSS.trace(logMessage);
                        break;
                    case INFO:
                        LoggingDomain.CSS.debug(logMessage);
                        break;
                    case ERROR:
                        LoggingDomain.CSS.error(logMessage);
                        break;
                    case WARN:
                        LoggingDomain.CSS.warn(logMessage);
                        break;
                }
            });

            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        CSSFX.start();

        LoggingDomain.CONFIG.info("system property: java.home = {}", System.getProperty("java.home"));
        LoggingDomain.CONFIG.info("system property: java.version = {}", System.getProperty("java.version"));
        LoggingDomain.CONFIG.info("system property: javafx.version = {}", System.getProperty("javafx.version"));
        LoggingDomain.CONFIG.info("system property: cloud.instance.tld = {}", System.getProperty("cloud.instance.tld"));
        LoggingDomain.CONFIG.info("system property: pelmedor.env = {}", System.getProperty("pelmedor.env"));
        LoggingDomain.CONFIG.info("system property: reset.workspace = {}", System.getProperty("reset.workspace"));
        LoggingDomain.CONFIG.info("environment variable: CLOUD_INSTANCE_TLD = {}", System.getenv("CLOUD_INSTANCE_TLD"));

        // The system property wins over the environment variable; a missing or blank value falls
        // back to the default below.
        cloudInstanceTld = System.getProperty("cloud.instance.tld", System.getenv("CLOUD_INSTANCE_TLD"));

        if (StringUtils.isBlank(cloudInstanceTld)) {
            cloudInstanceTld = "default.example";
        }

        final Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
        // Each side is 70% of the primary screen's visual bounds, capped at the maximum and then
        // raised to the floor, so the floor wins even on screens smaller than it.
        final double windowWidth = Math.max(1400, Math.min(MAX_WINDOW_WIDTH, bounds.getWidth() * 0.7d));
        final double windowHeight = Math.max(900, Math.min(MAX_WINDOW_HEIGHT, bounds.getHeight() * 0.7d));

        loginView = new LoginView();
        loginView.setDevelopmentMode(EnvUtil.isDev());
        // Copies the credentials into a User before the request starts. Outside development the
        // password field is then cleared, while user.getPassword still holds the typed value for
        // the strength check after login.
        loginView.setOnLogin(() -> {
            final String username = loginView.getUsername();
            final User user = new User();
            user.setUserName(username);
            user.setPassword(loginView.getPassword());
            if (!EnvUtil.isDev()) {
                loginView.setPassword("");
            }
            loginView.setCursor(Cursor.WAIT);
            // A failed login, whatever its status or exception, clears the busy flag and with it the
            // WAIT cursor; a successful one keeps the view busy until the shell replaces it.
            ServiceInvocation.create("Logging in ...", () -> getContext().getInstance(SessionServices.class).login(user).execute())
                    .onStatusCode(HttpStatusCode.UNAUTHORIZED, (message, response) -> {
                        LoggingDomain.SECURITY.info("failed login attempt, username = {}", username);
                        loginView.setErrorMessage("Invalid username or password.");
                        // Puts the view back into plain login mode, so a rejected login during
                        // another step returns the user to the login form.
                        loginView.setLoginState(LoginView.LoginState.LOGGING_IN);
                        loginView.setBusy(false);
                    })
                    .onStatusCode(HttpStatusCode.INTERNAL_SERVER_ERROR, (title, message) -> {
                        loginView.setErrorMessage("Internal server error!");
                        loginView.setBusy(false);
                    })
                    .onFailure((title, message) -> loginView.setBusy(false))
                    .onException((title, exception) -> loginView.setBusy(false))
                    .onSuccess(session -> {
                        LoggingDomain.SECURITY.info("login was successful, username = {}", username);
                        // The plaintext password is passed on only so loginSuccessful can warn
                        // about a weak password once post-login work finishes.
                        loginSuccessful(session, user.getPassword());
                    })
                    .execute();
        });

        // Changes the password with the current and the new one. onFinally clears the busy flag
        // for every outcome. On success the view returns to login with the new password prefilled,
        // so the user can sign in directly.
        loginView.setOnChangePassword(() -> {
            ChangePasswordRequest request = new ChangePasswordRequest();
            request.setUserName(loginView.getUsername());
            request.setCurrentPassword(loginView.getPassword());
            request.setNewPassword(loginView.getNewPassword());
            request.setConfirmNewPassword(loginView.getConfirmNewPassword());
            ServiceInvocation.create("Changing password ...", () -> getContext().getInstance(UserServices.class).updatePassword(request).execute())
                    .onStatusCode(HttpStatusCode.UNAUTHORIZED, (message, response) -> {
                        LoggingDomain.SECURITY.info("failed login attempt as part of password change request, username = {}", request.getUserName());
                        loginView.setErrorMessage("Unauthorized access to password change.");
                    })
                    .onStatusCode(HttpStatusCode.INTERNAL_SERVER_ERROR, (title, message) -> loginView.setErrorMessage("Internal server error."))
                    .onFinally(() -> loginView.setBusy(false))
                    .onSuccess(response -> {
                        // A response that arrives at onSuccess can still report failure in its
                        // body; its message is then shown, and the view stays on the
                        // password-change step.
                        if (response.isSuccessful()) {
                            LoggingDomain.SECURITY.info("password was successfully changed, username = {}", request.getUserName());
                            loginView.setLoginState(LoginView.LoginState.LOGGING_IN);
                            loginView.setPassword(loginView.getNewPassword());
                        } else {
                            loginView.setErrorMessage(response.getMessage());
                        }
                    })
                    .execute();
        });

        // First step of a forgotten password, which asks the server to start a reset for the given
        // username and email. Success moves the view to FORGOT_PASSWORD_STEP2. A non-successful
        // body shows the server's message, or a fixed no-account message when that message is
        // blank.
        loginView.setOnInitializeForgotPassword(() -> {
            ResetPasswordRequest request = new ResetPasswordRequest();
            request.setUserName(loginView.getUsername());
            request.setEmail(loginView.getEmail());
            ServiceInvocation.create("Resetting password ...", () -> getContext().getInstance(UserServices.class).requestResetPassword(request).execute())
                    .onStatusCode(HttpStatusCode.UNAUTHORIZED, (message, response) -> {
                        LoggingDomain.SECURITY.info("failed login attempt during password reset sequence, username = {}", request.getUserName());
                        loginView.setErrorMessage("Unauthorized access to reset password functionality.");
                    })
                    .onStatusCode(HttpStatusCode.BAD_REQUEST, (title, message) -> loginView.setErrorMessage(message))
                    .onStatusCode(HttpStatusCode.INTERNAL_SERVER_ERROR, (title, message) -> loginView.setErrorMessage("Internal server error!"))
                    .onFinally(() -> loginView.setBusy(false))
                    .onSuccess(response -> {
                        if (response.isSuccessful()) {
                            LoggingDomain.SECURITY.info("password reset was successfully initialized, username = {}", request.getUserName());
                            loginView.setLoginState(LoginView.LoginState.FORGOT_PASSWORD_STEP2);
                            loginView.setPassword(loginView.getNewPassword());
                        } else if (StringUtils.isNotBlank(response.getMessage())) {
                            loginView.setErrorMessage(response.getMessage());
                        } else {
                            loginView.setErrorMessage("No account found matching the provided information!");
                        }
                    })
                    .execute();
        });

        // Second step of a forgotten password, which sends the username, the token and the new
        // password. Unlike the other actions, UNAUTHORIZED here shows the server's message rather
        // than fixed text. Success returns to login with the new password prefilled.
        loginView.setOnForgotPassword(() -> {
            ChangePasswordWithTokenRequest request = new ChangePasswordWithTokenRequest();
            request.setUserName(loginView.getUsername());
            request.setToken(loginView.getToken());
            request.setNewPassword(loginView.getNewPassword());
            request.setConfirmNewPassword(loginView.getConfirmNewPassword());
            ServiceInvocation.create("Resetting password with token ...", () -> getContext().getInstance(UserServices.class).resetPassword(request).execute())
                    .onStatusCode(HttpStatusCode.UNAUTHORIZED, (title, message) -> {
                        LoggingDomain.SECURITY.info("failed attempt to reset password, username = {}", request.getUserName());
                        loginView.setErrorMessage(message);
                    })
                    .onStatusCode(HttpStatusCode.BAD_REQUEST, (title, message) -> loginView.setErrorMessage(message))
                    .onStatusCode(HttpStatusCode.INTERNAL_SERVER_ERROR, (title, message) -> loginView.setErrorMessage("Internal server error!"))
                    .onFinally(() -> loginView.setBusy(false))
                    .onSuccess(response -> {
                        if (response.isSuccessful()) {
                            LoggingDomain.SECURITY.info("password reset (forgotten password) was successful, username = {}", request.getUserName());
                            loginView.setLoginState(LoginView.LoginState.LOGGING_IN);
                            loginView.setPassword(loginView.getNewPassword());
                        } else if (StringUtils.isNotBlank(response.getMessage())) {
                            loginView.setErrorMessage(response.getMessage());
                        } else {
                            loginView.setErrorMessage("Resetting the password failed!");
                        }
                    })
                    .execute();
        });
        // Bound, so a logo set later by handleLogoLookupSuccess appears on the login view without
        // further code.
        loginView.organisationLogoProperty().bind(organisationLogoProperty());
        VBox.setVgrow(loginView, Priority.ALWAYS);

        CheckBox restoreWorkspaceCheckBox = new CheckBox("Restore workspace from previous session");
        // The bidirectional binding lets the checkbox show and change restoreWorkspace, which
        // starts true. loginSuccessful reads it to decide whether the state file is emptied before
        // reading.
        restoreWorkspaceCheckBox.selectedProperty().bindBidirectional(restoreWorkspaceProperty());
        StackPane.setAlignment(restoreWorkspaceCheckBox, Pos.CENTER);

        StackPane bottomStackPane = new StackPane(restoreWorkspaceCheckBox);
        VBox loginViewWrapper = new VBox(loginView, bottomStackPane);
        loginViewWrapper.setAlignment(Pos.TOP_CENTER);
        loginViewWrapper.setFillWidth(true);
        loginViewWrapper.getStyleClass().add("login-view-wrapper");

        // The login stage and the shell stage share closeApplication, so closing from either asks
        // about unsaved module data.
        customStageWithLoginView = new CustomStage(primaryStage, loginViewWrapper);
        customStageWithLoginView.setCloseHandler(this::closeApplication);

        StackPane.setAlignment(loginView, Pos.CENTER);

        AnchorPane.setTopAnchor(customStageWithLoginView, 0d);
        AnchorPane.setBottomAnchor(customStageWithLoginView, 0d);
        AnchorPane.setLeftAnchor(customStageWithLoginView, 0d);
        AnchorPane.setRightAnchor(customStageWithLoginView, 0d);

        // The scene starts with only the login stage; loginSuccessful and doLogout later swap the
        // anchor pane's children.
        anchorPane = new AnchorPane(customStageWithLoginView);
        scene = new Scene(anchorPane);
        // requireNonNull makes a missing stylesheet fail at startup instead of being skipped
        // silently.
        scene.getStylesheets().add(Objects.requireNonNull(Shell.class.getResource("theme.css")).toExternalForm());
        scene.getStylesheets().add(Objects.requireNonNull(Shell.class.getResource("markdown.css")).toExternalForm());

        // The stage is configured here but not shown; handleDeploymentModeLookupSuccess shows it.
        stage = primaryStage;
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setScene(scene);
        stage.setTitle(System.getProperty("stage.title", "Acme EaaS"));
        stage.setWidth(windowWidth);
        stage.setHeight(windowHeight);
        stage.centerOnScreen();
        if (EnvUtil.isDev()) {
        }
        // Runs after setTitle, because it appends the environment to the title that is already
        // set.
        updateStageTitle();

        if (!WebAPI.isBrowser()) {
            // Only outside a browser is the stage registered with StageManager, under the id
            // crm-desktop with size values of 850 and 600.
            StageManager.install(stage, "crm-desktop", 850, 600);
        }

        // The deployment-mode lookup is chained with thenAccept, so it starts once the logo
        // invocation's future completes normally. The stage is shown only in
        // handleDeploymentModeLookupSuccess, so a failed deployment-mode lookup leaves just an
        // error alert and no window.
        ServiceInvocation.create("Loading organisation logo ...", () -> getContext().getInstance(OrganisationServices.class).getOrganisationLogo().execute())
                .onSuccess(this::handleLogoLookupSuccess)
                .onFailure((name, message) -> handleLogoLookupFailure(message))
                .onException((name, ex) -> handleLogoLookupFailure("An exception occurred when loading organisation logo: " + ex.getClass().getSimpleName()))
                .execute()
                .thenAccept(v -> ServiceInvocation.create("Determining deployment type ...", () -> getContext().getInstance(OrganisationServices.class).getDeploymentMode().execute())
                    .onSuccess(this::handleDeploymentModeLookupSuccess)
                    .onFailure((name, message) -> handleDeploymentModeLookupFailure(message))
                    .onException((name, ex) -> {
                        handleDeploymentModeLookupFailure("An exception occurred when loading deployment type: " + ex.getClass().getSimpleName());
                    })
                    .execute()
                );
    }

    /**
     * Asks for confirmation only when a shell exists and at least one active module is dirty.
     * Choosing YES or OK proceeds, and any other button cancels the close.
     */
    private void closeApplication() {
        if (shell != null) {
            if (shell.getActiveModules().stream().anyMatch(ShellModule::isDirty)) {
                shell.showConfirmation("Unsaved Data",
                        "You have **unsaved data** in at least one module of the CRM. Are you sure you want to proceed and close the application?").onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                        doCloseApplication();
                    }
                });
            } else {
                doCloseApplication();
            }
        } else {
            doCloseApplication();
        }
    }

    /**
     * Saves shell state and runs the shell's shutdown tasks before System.exit(0), since exit ends
     * the JVM and nothing after it would run.
     */
    private void doCloseApplication() {
        if (shell != null) {
            shell.saveState();
            shell.getShutdownTasks().forEach(Runnable::run);
        }

        System.exit(0);
    }

    /**
     * True by default, so the previous workspace is restored unless the user unticks the checkbox
     * before logging in.
     */
    private final BooleanProperty restoreWorkspace = new SimpleBooleanProperty(this, "restoreWorkspace", true);

    private boolean isRestoreWorkspace() {
        return restoreWorkspace.get();
    }

    private BooleanProperty restoreWorkspaceProperty() {
        return restoreWorkspace;
    }

    public CrmShell getShell() {
        return shell;
    }

    /**
     * A VENDOR deployment mode turns on the vendor logo on the login view. This is the only place
     * the stage is shown. It then checks again for the blocking home-directory file and, if found,
     * shows a window-modal alert owned by the stage.
     */
    private void handleDeploymentModeLookupSuccess(String mode) {
        loginView.setShowPelmedorLogo(DeploymentMode.VENDOR.equals(DeploymentMode.parse(mode)));
        stage.show();

        File file = new File(System.getProperty("user.home"), "acme-crm");
        if (file.exists() && file.isFile()) {
            Alert alert = new Alert(Alert.AlertType.ERROR,
                    "Your home directory contains a file called \"acme-crm\". This prevents the creation of a " +
                            "directory by the same name, which is needed for the CRM to work properly.\n\nPlease remove " +
                            "this file.",
                    ButtonType.OK);
            alert.setHeaderText("Application directory error");
            alert.initOwner(stage);
            alert.initModality(Modality.WINDOW_MODAL);
            alert.show();
        }
    }

    /**
     * showAndWait blocks until the alert is dismissed. No stage is shown on this path.
     */
    private void handleDeploymentModeLookupFailure(String message) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Client Launch Failure");
        alert.setHeaderText("Deployment Mode");
        alert.setContentText("An error occurred when determining the deployment mode.\n\n" + message);
        alert.showAndWait();
    }

    /**
     * Reports a failed logo lookup. In start the deployment-mode lookup is chained after this
     * invocation and still runs once its future completes normally.
     */
    private void handleLogoLookupFailure(String message) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Client Launch Failure");
        alert.setHeaderText("Organisation Logo");
        alert.setContentText("An error occurred when retrieving the organisation logo.\n\n" + message);
        alert.showAndWait();
    }

    /**
     * Decodes the response bytes into the bound logo property. An IOException while reading the
     * body is only logged, and the logo keeps its previous value.
     */
    private void handleLogoLookupSuccess(ResponseBody responseBody) {
        try (ByteArrayInputStream is = new ByteArrayInputStream(responseBody.bytes())) {
            setOrganisationLogo(new Image(is));
        } catch (IOException ex) {
            LoggingDomain.SERVICE.error("an error occurred when trying to read the company logo image data from the response object", ex);
        }
    }

    /**
     * For any environment other than PRODUCTION, appends the environment name in lower case and
     * the cloud TLD. For an environment named E and a TLD t, the title becomes "<title> (e @ t)".
     */
    private void updateStageTitle() {
        final EnvironmentDefinition<PelmedorEnvironment> environmentDefinition = PelmedorEnvironments.getInstance().get();

        final PelmedorEnvironment env = environmentDefinition.env();
        if (!env.equals(PelmedorEnvironment.PRODUCTION)) {
            stage.setTitle(stage.getTitle() + " (" + env.name().toLowerCase() + " @ " + cloudInstanceTld + ")");
        }
    }

    /**
     * Stays true until the first login's post-login work completes; while true, loginSuccessful
     * builds the shell and its stage.
     */
    private boolean firstLogin = true;

    /**
     * Builds a ShellUser from the session and starts the avatar download. It then prepares and
     * reads the per-user state file, creates the shell on the first login, puts the shell behind
     * the login view, and finishes once every CRM module's post-login future completes.
     */
    private void loginSuccessful(Session session, String password) {
        this.session = session;

        User user = session.getLoggedInUser();
        ShellUser shellUser = new ShellUser();
        shellUser.setUserObject(user);
        shellUser.setUsername(session.getLoggedInUserUsername());
        shellUser.setFullName(user.getFirstName() + " " + user.getLastName());
        shellUser.setDepartment(user.getDepartment());
        shellUser.setFirstName(user.getFirstName());
        shellUser.setLastName(user.getLastName());
        shellUser.setSuperUser(user.isSuperuser());
        shellUser.setId(user.getId());

        // The avatar loads asynchronously and independently of the rest of login. An empty body or
        // a 404 leaves the user without an avatar, and a read error is only logged.
        ServiceInvocation.create("Loading user photo ...", () -> getContext().getInstance(UserServices.class).getUserProfilePicture(user.getId()).execute())
                .onSuccess(response -> {
                    try {
                        byte[] data = response.bytes();

                        if (data.length > 0) {
                            shellUser.setAvatar(new Image(new ByteArrayInputStream(data)));
                        }
                    } catch (IOException ex) {
                        LoggingDomain.VIEW.error("An error occurred when trying to load the user photo image", ex);
                    }
                })
                .onStatusCode(HttpStatusCode.NOT_FOUND, (title, msg) -> {})
                .execute();

        // When restore is off, the state file is overwritten with an empty root before reading. A
        // read failure reprimes the file and retries once. If the retry also fails it is only
        // logged, and configuration keeps its previous value, which is null on a first login.
        Configurations configs = new Configurations();
        File stateFile = getStateFile(shellUser);
        if (!isRestoreWorkspace()) {
            primeStateFile(stateFile);
        }
        FileBasedConfigurationBuilder<XMLConfiguration> builder = configs.xmlBuilder(stateFile);
        configurationBuilder = builder;
        try {
            configuration = builder.getConfiguration();
            LoggingDomain.CONFIG.info("successfully read shell configuration");
        } catch (ConfigurationException e) {
            LoggingDomain.CONFIG.warn("unable to read shell configuration file, resetting its content");

            primeStateFile(stateFile);

            try {
                configuration = builder.getConfiguration();
                LoggingDomain.CONFIG.info("successfully read shell configuration after reset");
            } catch (ConfigurationException ex) {
                LoggingDomain.CONFIG.error("error while reading configuration from newly created file", ex);
            }
        }

        // The shell comes from the injector so its dependencies are bound, and it is given the
        // same injector through setContext.
        if (firstLogin) {
            shell = getContext().getInstance(CrmShell.class);
            shell.setContext(context);
            shell.logoProperty().bind(organisationLogoProperty());
            shell.setPrefSize(0, 0);
            shell.setMinSize(0, 0);

            customStageWithInfoCenterAndShell = new CustomStage(stage, shell);
            customStageWithInfoCenterAndShell.setCloseHandler(this::closeApplication);

            AnchorPane.setTopAnchor(customStageWithInfoCenterAndShell, 0d);
            AnchorPane.setBottomAnchor(customStageWithInfoCenterAndShell, 0d);
            AnchorPane.setLeftAnchor(customStageWithInfoCenterAndShell, 0d);
            AnchorPane.setRightAnchor(customStageWithInfoCenterAndShell, 0d);
        }

        // The user and the logout handler are set on every login, because the shell is reused
        // across logins.
        shell.setUser(shellUser);
        shell.setOnLogout(u -> logout());

        // Full opacity before the shell stage is added, so the shell is visible once the login
        // stage is taken off on top of it.
        customStageWithInfoCenterAndShell.setOpacity(1);

        // Both stages are children during post-login work. The login stage is last and so drawn on
        // top, which hides the shell until the modules are ready.
        anchorPane.getChildren().setAll(customStageWithInfoCenterAndShell, customStageWithLoginView);

        ObservableList<ShellModule> modules = shell.getModules();

        // The array holds exactly as many slots as there are CRM modules, and the loop fills them
        // in the same order the count walked the list.
        int numberOfCrmModules = (int) modules.stream().filter(m -> m instanceof CrmModule).count();
        CompletableFuture[] futures = new CompletableFuture[numberOfCrmModules];
        // one post-login future per CRM module, in module order
        int index = 0;
        for (ShellModule module : modules) {
            if (module instanceof CrmModule crmModule) {
                futures[index++] = crmModule.postLogin();
            }
        }

        // allOf over an empty array completes at once, so a shell with no CRM modules continues
        // straight away. This block runs whether or not a future failed. Autosave is turned on
        // only after loadState, and from then on configuration changes are written back through
        // the builder until doLogout turns it off.
        CompletableFuture.allOf(futures).whenComplete((v, ex) -> {
            shell.loadState();
            builder.setAutoSave(true);

            anchorPane.getChildren().setAll(customStageWithInfoCenterAndShell);

            firstLogin = false;

            if (ex != null) {
                LoggingDomain.VIEW.error("post-login of at least one CRM module failed", ex);
                shell.showError("Login", "At least one module could not be initialised after login.", ex);
            }

            // The strength check uses the password captured at login, because the login field may
            // already be cleared.
            if (!PasswordUtil.isGoodPassword(password)) {
                shell.showNotification("Password Strength", "Your password is not strong enough. Please change it as soon as possible!");
            }
        });
    }

    /**
     * Overwrites the file with an XML declaration and an empty shell-configuration root. A write
     * failure is only logged, and the caller then reads whatever the file holds.
     */
    private void primeStateFile(File stateFile) {
        try (FileWriter writer = new FileWriter(stateFile)) {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<shell-configuration>\n</shell-configuration>");
        } catch (IOException ex) {
            LoggingDomain.CONFIG.error("error while writing initial shell configuration file", ex);
        }
    }

    /**
     * The path is <home>/acme-crm/<username without dots>/acme-config-<tld>.xml; for username
     * "a.b" and TLD "t.example" that is .../acme-crm/ab/acme-config-t.example.xml. A failure to
     * create the directory is only logged, and the File is returned regardless.
     */
    private File getStateFile(ShellUser user) {
        File workspaceConfigurationDirectory = new File(System.getProperty("user.home") + "/acme-crm/" + user.getUsername().replace(".", ""));
        try {
            FileUtils.forceMkdir(workspaceConfigurationDirectory);
        } catch (IOException e) {
            LoggingDomain.CONFIG.error("unable to create directory for workspace configuration file, directory = {}", workspaceConfigurationDirectory.getParent());
        }
        return new File(workspaceConfigurationDirectory, "acme-config-" + cloudInstanceTld + ".xml");
    }

    /**
     * Same confirmation pattern as closeApplication, where OK or YES continues and any other
     * button keeps the user logged in.
     */
    private void logout() {
        if (shell != null && shell.getActiveModules().stream().anyMatch(ShellModule::isDirty)) {
            shell.showConfirmation("Unsaved Changes",
                    "You have **unsaved changes** in at least one module of the CRM. Are you sure you want proceed and log out?").onClose(buttonType -> {
                if (buttonType.equals(ButtonType.OK) || buttonType.equals(ButtonType.YES)) {
                    doLogout();
                }
            });
        } else {
            doLogout();
        }
    }

    private void doLogout() {
        // The login view is restored only when logout succeeds. The shell is kept for reuse, and
        // its modules are closed rather than discarded, after the workspace is saved as it stands:
        // closing them no longer writes to the state file, which the next login restores.
        shell.execute(ServiceInvocation.create("Logging out ...", () -> getContext().getInstance(SessionServices.class).logout(session).execute())
                .onSuccess(session -> {
                    loginView.setLoginState(LoginView.LoginState.LOGGING_IN);
                    loginView.setBusy(false);
                    // Only the login stage remains in the scene, so the shell stage is detached
                    // but kept for the next login.
                    anchorPane.getChildren().setAll(customStageWithLoginView);
                    shell.saveState();
                    configurationBuilder.setAutoSave(false);
                    shell.closeModules(true);
                    // The username comes from the shell's user, which stays set until the next
                    // login replaces it.
                    LoggingDomain.SECURITY.info("logout was successful, username = {}", shell.getUser().getUsername());
                })
        );
    }

    /**
     * Bound one-way by the login view and by the shell on first login; set from the logo lookup in
     * start.
     */
    private final ObjectProperty<Image> organisationLogo = new SimpleObjectProperty<>(this, "organisationLogo");
    public Image getOrganisationLogo() {
        return organisationLogo.get();
    }
    public ObjectProperty<Image> organisationLogoProperty() {
        return organisationLogo;
    }
    public void setOrganisationLogo(Image organisationLogo) {
        this.organisationLogo.set(organisationLogo);
    }

    /**
     * Logs the exception and prints its stack trace. The error is shown in the shell unless it is
     * a JSException, in which case, or when there is no shell yet, the message goes to the login
     * view. Both updates go through Platform.runLater because the failing thread may not be the FX
     * thread.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LoggingDomain.VIEW.error("uncaught exception", e);

        e.printStackTrace();

        if (shell != null && !(e instanceof JSException)) {
            Platform.runLater(() -> shell.showError("Uncaught exception", "An unexpected error has occurred.\nWe recommend to restart the application.", e));
        } else if (loginView != null) {
            Platform.runLater(() -> loginView.setErrorMessage("An exception occurred. Message: " + e.getMessage()));
        }
    }
}
