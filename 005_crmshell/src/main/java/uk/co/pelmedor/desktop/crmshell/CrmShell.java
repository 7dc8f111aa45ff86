/*
 * Builds the CRM desktop shell. On construction it wires the injected modules, the phone tray and
 * the tray bindings, adds user-menu and menu-drawer items, installs custom-URI and default
 * HTTP-status handlers, and schedules loading of the industry flow metadata. Nearly all server
 * work goes through execute, which registers each call as a worker, shows its name in the status
 * bar and attaches shared failure, exception and status-code handlers before running it on a
 * virtual-thread executor. DTC flow files are parsed, shown, edited or created from templates in
 * dialogs, then sent or received after an audit comment is entered. Further dialog helpers cover
 * addresses, contacts, forms, dates, maps and distribution regions, and map state is saved to and
 * restored from the shell configuration.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.CalendarView;
import com.dlsc.gemsfx.DialogPane;
import com.dlsc.gemsfx.daterange.DateRange;
import com.dlsc.retrofitfx.HttpStatusCode;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.google.inject.Injector;
import com.jpro.webapi.WebAPI;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.Pagination;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.scenicview.ScenicView;

import uk.co.pelmedor.common.javafx.components.HttpError;
import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.DFlow;
import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.DTCFlowFile;
import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.LineColumn;
import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.SubmissionRequest;
import uk.co.pelmedor.crm.fielddefinitions.service.client.FieldDefinitionsServices;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegionType;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegions;
import uk.co.pelmedor.crm.market.model.GasDistributionRegion;
import uk.co.pelmedor.crm.market.model.GasDistributionRegions;
import uk.co.pelmedor.crm.organisation.service.client.OrganisationServices;
import uk.co.pelmedor.crm.processing.path.service.model.generation.FlowGenerationRequest;
import uk.co.pelmedor.crm.processingpath.dflows.service.client.ProcessingPathDflowsServices;
import uk.co.pelmedor.crm.session.management.model.User;
import uk.co.pelmedor.crm.template.service.client.TemplateServices;
import uk.co.pelmedor.crm.tseg.frontend.service.client.TsegFrontendServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.Contact;
import uk.co.pelmedor.desktop.crmshell.model.Call;
import uk.co.pelmedor.desktop.crmshell.preferences.DeveloperCategoryView;
import uk.co.pelmedor.desktop.crmshell.preferences.MapCategoryView;
import uk.co.pelmedor.desktop.crmshell.util.AddressUtil;
import uk.co.pelmedor.desktop.crmshell.util.DFlowUtil;
import uk.co.pelmedor.desktop.crmshell.util.EnvUtil;
import uk.co.pelmedor.desktop.crmshell.view.AddressEditor;
import uk.co.pelmedor.desktop.crmshell.view.TemplateFormView;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.shell.ShellModule;
import uk.co.pelmedor.desktop.shell.ShellNotification;
import uk.co.pelmedor.desktop.shell.ShellUser;
import uk.co.pelmedor.desktop.shell.controls.CrmCheckListView;
import uk.co.pelmedor.desktop.shell.map.HtmlMapView;
import uk.co.pelmedor.desktop.shell.map.MapView;
import uk.co.pelmedor.desktop.shell.map.MapViewBase;
import uk.co.pelmedor.desktop.shell.preferences.Category;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.shell.util.ModulesManager;

/**
 * One instance per injector, so the handler maps, worker list, caches and lazily built dialogs in
 * this class are shared by every module that holds the shell.
 */
@Singleton
public class CrmShell extends Shell {

    /**
     * Name of the folder under the user's home directory; showLogFile looks for the client log in
     * its logs subfolder.
     */
    public static final String CRM_DIRECTORY_NAME = "acme-crm";

    /**
     * Starts a new virtual thread for each submitted task; both execute overloads run their work
     * here, so blocking service calls run off the FX application thread.
     */
    private final Executor EXECUTOR = Executors.newVirtualThreadPerTaskExecutor();

    /**
     * Supplies the modules; the constructor hands each one this shell, and the calendar methods
     * ask it whether a calendar module exists.
     */
    private final ModulesManager modulesManager;

    /**
     * Providers are resolved lazily: createMapView asks for the HTML map or the native map view
     * only when the map dialog is first built.
     */
    @Inject
    private Provider<MapView> mapViewProvider;

    @Inject
    private Provider<HtmlMapView> htmlMapViewProvider;

    /**
     * Handed to preference categories as providers rather than instances, in
     * registerPreferenceCategories.
     */
    @Inject
    private Provider<MapCategoryView> mapCategoryViewProvider;

    @Inject
    private Provider<DeveloperCategoryView> developerCategoryViewProvider;

    @Inject
    private Provider<uk.co.pelmedor.desktop.crmshell.preferences.UserProfileView> userProfileViewProvider;

    /**
     * A form view is taken from this provider on each showTemplateForm call.
     */
    @Inject
    private Provider<TemplateFormView> templateFormViewProvider;

    @Inject
    private InfoBus infoBus;

    /**
     * Open handlers keyed by exact class; the private open overload walks up the superclass chain
     * to find the nearest registered type.
     */
    private final Map<Class<?>, Consumer<?>> openHandler = new HashMap<>();
    /**
     * URI handlers keyed by the host part of an incoming custom-scheme URI, filled through
     * registerURIHandler.
     */
    private final Map<String, Consumer<URI>> uriHandler = new HashMap<>();
    /**
     * Status-code callbacks attached as defaults to every ServiceInvocation in execute; a code
     * present here also suppresses the generic error notification there.
     */
    private final Map<HttpStatusCode, BiConsumer<String, String>> defaultHttpStatusCallbacks = new HashMap<>();

    /**
     * Field-injected, so these are set only after the constructor returns; the constructor
     * therefore defers loadDFlows with Platform.runLater.
     */
    @Inject
    private ProcessingPathDflowsServices processingPathDflowsServices;

    @Inject
    private FieldDefinitionsServices fieldDefinitionsServices;

    @Inject
    private UserServices userServices;

    /**
     * Asked for a new dashboard view each time the display mode turns to DASHBOARD.
     */
    @Inject
    private Provider<DashboardContentView> dashboardContentViewProvider;

    /**
     * Built on the first showActivitiesDialog call and reused afterwards.
     */
    private Dialog<Void> activitiesDialog;
    /**
     * Each upload or open action keeps its own chooser, created on first use and kept for later
     * calls.
     */
    private FileChooser meterReadingFileChooser;
    private FileChooser registrationDataFileChooser;
    private FileChooser dtcFileChooser;
    /**
     * Industry flow metadata filled by loadDFlows; createDTCFlowFile refuses to run while it is
     * empty, and getDFlowName looks names up in it.
     */
    private final ListProperty<DFlow> dflows = new SimpleListProperty<>(this, "dflows", FXCollections.observableArrayList());
    /**
     * Set by setOnLogout; the Logout menu item calls it with the current user, so it must be set
     * before that item is used.
     */
    private Consumer<ShellUser> onLogout;

    /**
     * A list of all background workers that are currently being executed.
     */
    private final ObservableList<Worker<?>> workers = FXCollections.observableArrayList();

    /**
     * Persisted in saveState and restored in loadState; both start false.
     */
    private final BooleanProperty showCustomerGID = new SimpleBooleanProperty(this, "showCustomerGID", false);
    private final BooleanProperty showSatelliteMap = new SimpleBooleanProperty(this, "showSatelliteMap", false);

    /**
     * Kept in step with the left tray's visibility through a bidirectional binding made in the
     * constructor.
     */
    public final BooleanProperty showRecentActivities = new SimpleBooleanProperty(this, "showRecentActivities");
    /**
     * Bidirectionally bound to the right tray, which holds the phone tray view; the tray's
     * show/hide action flips it.
     */
    public final BooleanProperty showPhone = new SimpleBooleanProperty(this, "showPhone");

    private final PhoneTrayView phoneTrayView;

    /**
     * Source lists for the phone view; the constructor mirrors them one way into the phone view's
     * lists, so callers change these, not the phone view's lists.
     */
    private final ObservableList<Call> recentCalls = FXCollections.observableArrayList();
    private final ObservableList<Call> incomingCalls = FXCollections.observableArrayList();

    /**
     * Created once by showMapDialog and reused for every later address, with mapView as its
     * content.
     */
    private MapDialog mapDialog;
    private MapViewBase mapView;

    /**
     * Filled in the background from setContext and null until the logo requests succeed; callers
     * see only read-only views of them.
     */
    private final ReadOnlyObjectWrapper<Image> organisationLogo = new ReadOnlyObjectWrapper<>(this, "organisationLogo");
    private final ReadOnlyObjectWrapper<Image> organisationLogoSmall = new ReadOnlyObjectWrapper<>(this, "organisationLogoSmall");

    /**
     * Maps a user id to the photo property handed out by getUserImageProperty, so each user's
     * photo is requested at most once.
     */
    private final Map<String, ObjectProperty<Image>> imageCache = new HashMap<>();

    /**
     * Replaced in setContext with all users from the server; getUserImageProperty resolves full
     * names against it.
     */
    private final ListProperty<User> allUsers = new SimpleListProperty<>(this, "users", FXCollections.observableArrayList());

    /**
     * This class only stores and exposes these tasks.
     */
    private final ListProperty<Runnable> shutdownTasks = new SimpleListProperty<>(this, "shutdownTasks", FXCollections.observableArrayList());

    @Inject
    public CrmShell(ModulesManager mManager, PhoneTrayView phoneTrayView) {
        this.phoneTrayView = phoneTrayView;
        this.modulesManager = mManager;

        // Every module gets a back-reference to this shell before the modules are sorted and
        // published.
        modulesManager.getModules().forEach(m -> m.setShell(CrmShell.this));

        // The phone tray button flips showPhone, which opens or closes the right tray through the
        // binding set up below.
        phoneTrayView.setOnShowHidePhone(evt -> setShowPhone(!isShowPhone()));

        // subscribe also runs once with the current mode; each switch into DASHBOARD builds a
        // fresh dashboard view from the provider.
        displayModeProperty().subscribe(mode -> {
            if (Objects.equals(mode, DisplayMode.DASHBOARD)) {
                setDashboardContent(dashboardContentViewProvider.get().getView());
            }
        });

        // One-way content bindings: changes to recentCalls and incomingCalls are copied into the
        // phone view, never the reverse.
        Bindings.bindContent(phoneTrayView.getPhoneView().getRecentCalls(), recentCalls);
        Bindings.bindContent(phoneTrayView.getPhoneView().getIncomingCalls(), incomingCalls);

        setRightTray(phoneTrayView);

        // Modules are ordered by ascending getOrder before the shell's module list receives them.
        List<? extends ShellModule> modules = modulesManager.getModules();
        modules.sort(Comparator.comparingInt(ShellModule::getOrder));
        getModules().setAll(modules);

        // bidirectional bindings for phone button toggle
        showRecentActivitiesProperty().bindBidirectional(showLeftTrayProperty());
        showPhoneProperty().bindBidirectional(showRightTrayProperty());
        // Fails with a NullPointerException if crm.css is missing next to this class.
        getStylesheets().add(Objects.requireNonNull(CrmShell.class.getResource("crm.css")).toExternalForm());

        // Clears the status text once the last worker finishes, in addition to the per-invocation
        // clearing in execute.
        workers.addListener((Observable observable) -> {
            if (workers.isEmpty()) {
                setStatusText(null);
            }
        });

        setSkin(createDefaultSkin());

        registerConfigurationObservable(showSatelliteMap);

        initializeUserMenu();
        initializeMenuDrawerItems();
        initializeOpenUriHandlers();
        initializeDefaultHttpStatusCallbacks();

        // Deferred to a later FX pulse so it runs after the injector has set the field-injected
        // services; a direct call here would still find fieldDefinitionsServices null.
        Platform.runLater(this::loadDFlows);
    }

    /**
     * Adds Logout and About, then desktop-only entries; in browser mode the log file, screenshot
     * and developer items are left out.
     */
    private void initializeUserMenu() {
        MenuItem logoutItem = new MenuItem("Logout");
        logoutItem.setAccelerator(KeyCombination.valueOf("Shortcut+Shift+q"));
        // Passes the current user to onLogout; this throws if setOnLogout was never called.
        logoutItem.setOnAction(evt -> onLogout.accept(getUser()));
        getUserMenuItems().add(logoutItem);

        MenuItem aboutItem = new MenuItem("About...");
        // Each click builds a new About dialog whose close callback cancels it and whose
        // configuration action opens the shell configuration.
        aboutItem.setOnAction(evt -> {
            AboutDialog aboutDialog = new AboutDialog();
            DialogPane.Dialog<Object> dialog = new DialogPane.Dialog<>(getDialogPane(), DialogPane.Type.BLANK);
            aboutDialog.setOnClose(dialog::cancel);
            aboutDialog.setOnShowConfiguration(this::showConfiguration);
            dialog.setUsingPadding(false);
            dialog.setContent(aboutDialog);
            dialog.show();
        });
        getUserMenuItems().add(aboutItem);

        if (!WebAPI.isBrowser()) {
            // Offered only when the platform can open a file with its default application, which
            // showLogFile relies on.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                MenuItem showLogFileItem = new MenuItem("Show log file ...");
                showLogFileItem.setOnAction(evt -> showLogFile());
                getUserMenuItems().add(showLogFileItem);
            }

            CheckMenuItem screenshotItem = new CheckMenuItem();
            // The label follows the toolbar state, and the check state is bidirectionally bound,
            // so toggling the item shows or hides the screenshot toolbar.
            screenshotItem.textProperty().bind(Bindings.createStringBinding(() -> isShowScreenshotToolbar() ? "Stop taking screenshots" : "Take screenshots ...", showScreenshotToolbarProperty()));
            screenshotItem.selectedProperty().bindBidirectional(showScreenshotToolbarProperty());
            getUserMenuItems().add(screenshotItem);

            // The Activities dialog is offered only in development environments.
            if (EnvUtil.isDev()) {
                MenuItem showProgressDialogItem = new MenuItem("Activities");
                showProgressDialogItem.setAccelerator(KeyCombination.valueOf("Shortcut+A"));
                showProgressDialogItem.setOnAction(evt -> showActivitiesDialog());
                getUserMenuItems().add(showProgressDialogItem);
            }

            // Scenic View is available in development or when the scenic-view system property is
            // set to true.
            if (EnvUtil.isDev() || Boolean.getBoolean("scenic-view")) {
                MenuItem scenicView = new MenuItem("Scenic View");
                scenicView.setOnAction(evt -> ScenicView.show(getScene()));
                getUserMenuItems().add(scenicView);
            }
        }
    }

    /**
     * Adds a DTC Flow submenu with Create plus the two upload items; Open, which reads a local
     * file, is added to the submenu only outside browser mode.
     */
    private void initializeMenuDrawerItems() {
        MenuItem createDtcFlowItem = new MenuItem("Create...");
        createDtcFlowItem.setOnAction(evt -> createDTCFlowFile());
        Menu dtcFlowMenu = new Menu("DTC Flow");
        dtcFlowMenu.getItems().add(createDtcFlowItem);
        getMenuDrawer().getItems().add(dtcFlowMenu);

        MenuItem uploadElectricityMeterReadingItem = new MenuItem("Upload Meter Readings ...");
        uploadElectricityMeterReadingItem.setOnAction(evt -> uploadElectricityMeterReading());
        getMenuDrawer().getItems().add(uploadElectricityMeterReadingItem);

        MenuItem uploadRegistrationDataItem = new MenuItem("Upload Registration Data ...");
        uploadRegistrationDataItem.setOnAction(evt -> uploadRegistrationData());
        getMenuDrawer().getItems().add(uploadRegistrationDataItem);

        if (!WebAPI.isBrowser()) {
            MenuItem openDtcFlowItem = new MenuItem("Open...");
            openDtcFlowItem.setOnAction(evt -> openDTCFlowFile());
            dtcFlowMenu.getItems().add(openDtcFlowItem);
        }
    }

    private void initializeOpenUriHandlers() {
        // open URL handler to support custom schema URIs, dispatched by host
        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        if (desktop != null && desktop.isSupported(Desktop.Action.APP_OPEN_URI)) {
            // The desktop calls this handler on an AWT thread, so the work is posted with runLater
            // before it touches the stage or the handlers.
            desktop.setOpenURIHandler(e -> {
                Platform.runLater(() -> {
                    Stage stage = (Stage) getScene().getWindow();
                    stage.toFront();
                    String host = e.getURI().getHost();
                    // For example, a URI whose host is customer goes to the consumer registered
                    // under customer; an unknown host only shows the URI in an information dialog.
                    Consumer<URI> uriConsumer = uriHandler.get(host);
                    if (uriConsumer != null) {
                        uriConsumer.accept(e.getURI());
                    } else {
                        showInformation("URL", "Incoming: " + e.getURI());
                    }
                });
            });
        } else {
            // Without desktop support, incoming custom URIs are not handled, and only this warning
            // is logged.
            LoggingDomain.CONFIG.warn("operating system / desktop does not support opening custom schema URIs");
        }
    }

    /**
     * Seven status codes get the default callback; any other failing status falls through to the
     * generic notification in execute.
     */
    private void initializeDefaultHttpStatusCallbacks() {
        initializeHttpStatusCode(HttpStatusCode.SERVICE_UNAVAILABLE);
        initializeHttpStatusCode(HttpStatusCode.UNAUTHORIZED);
        initializeHttpStatusCode(HttpStatusCode.NOT_FOUND);
        initializeHttpStatusCode(HttpStatusCode.BAD_REQUEST);
        initializeHttpStatusCode(HttpStatusCode.INTERNAL_SERVER_ERROR);
        initializeHttpStatusCode(HttpStatusCode.FORBIDDEN);
        initializeHttpStatusCode(HttpStatusCode.BAD_GATEWAY);
    }

    private void initializeHttpStatusCode(HttpStatusCode code) {
        // The callback records the code, title and message as an HttpError in the shell's error
        // list instead of opening a dialog.
        defaultHttpStatusCallbacks.put(code, (name, message) -> getHttpErrors().add(new HttpError(code, name, message)));
    }

    /**
     * Builds the path from user.home, the CRM directory, logs and the client.id property; for
     * client.id abc the file is logs/abc-client.log inside that directory.
     */
    private void showLogFile() {
        // Without client.id the file name cannot be built, so the user is told instead.
        if (System.getProperty("client.id") == null) {
            showInformation("Log File", "Missing \"client.id\" system property.\nUnable to determine log file name!");
        } else {
            File logFile = new File(System.getProperty("user.home") + "/" + CRM_DIRECTORY_NAME + "/logs/" + System.getProperty("client.id") + "-client.log");
            if (logFile.exists()) {
                // Opened off the FX thread: on Linux the desktop call waits for the GTK lock that
                // the FX thread holds.
                Thread.ofVirtual().start(() -> {
                    try {
                        Desktop.getDesktop().open(logFile);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                });
            } else {
                showInformation("Log File", "File not found: " + logFile.getAbsolutePath());
            }
        }
    }

    /**
     * Creates the non-modal Activities dialog once, with its list bound to workers; later calls
     * only show it again.
     */
    public void showActivitiesDialog() {
        if (activitiesDialog == null) {
            ActivitiesView<Worker<?>> activitiesView = new ActivitiesView<>();
            // The content binding keeps the view's list in step with workers as invocations start
            // and finish.
            Bindings.bindContent(activitiesView.getWorkers(), workers);

            activitiesDialog = new Dialog<>();
            activitiesDialog.setResizable(true);
            activitiesDialog.getDialogPane().setContent(activitiesView);
            activitiesDialog.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
            activitiesDialog.getDialogPane().getStylesheets().add(Objects.requireNonNull(Shell.class.getResource("shell.css")).toExternalForm());
            activitiesDialog.setTitle("Activities");
            activitiesDialog.setHeight(300.0);
            activitiesDialog.setWidth(400.0);
            activitiesDialog.initModality(Modality.NONE);
            // Needs the shell to be inside a window, because the owner is taken from the scene.
            activitiesDialog.initOwner(getScene().getWindow());
        }

        activitiesDialog.show();
    }

    /**
     * Runs after the base shell state is written, then stores the satellite and customer-GID flags
     * and whether a map dialog is open, with its address.
     */
    @Override
    public void saveState() {
        super.saveState();

        LoggingDomain.VIEW.debug("saving crm shell state");
        XMLConfiguration configuration = getConfiguration();

        configuration.setProperty("shell-properties.map.satellite", isShowSatelliteMap());
        configuration.setProperty("shell-properties.show.customer.gid", isShowCustomerGID());

        // Finds an open MapDialog among the shell's dialogs; its address is what loadState reopens
        // next time.
        Optional<MapDialog> map = getDialogs().stream()
                .filter(dialog -> dialog instanceof MapDialog)
                .map(dialog -> (MapDialog) dialog)
                .findAny();
        if (map.isPresent()) {
            MapDialog mapDialog = map.get();
            configuration.setProperty("shell-properties.map.address", mapDialog.getAddress());
            configuration.setProperty("shell-properties.map.showing", true);
        } else {
            // Clearing the address when no map is open keeps loadState from reopening an old
            // address.
            configuration.clearProperty("shell-properties.map.address");
            configuration.setProperty("shell-properties.map.showing", false);
        }
    }

    /**
     * Restores the flags with false as the default and reopens the map dialog only when it was
     * showing and a non-blank address was saved.
     */
    @Override
    public void loadState() {
        super.loadState();

        LoggingDomain.VIEW.debug("loading crm shell state");
        XMLConfiguration configuration = getConfiguration();

        setShowSatelliteMap(configuration.getBoolean("shell-properties.map.satellite", false));
        setShowCustomerGID(configuration.getBoolean("shell-properties.show.customer.gid", false));

        if (configuration.getBoolean("shell-properties.map.showing", false)) {
            String address = configuration.getString("shell-properties.map.address");
            if (StringUtils.isNotBlank(address)) {
                showMapDialog(address);
            }
        }
    }

    public final PhoneTrayView getPhoneTrayView() {
        return phoneTrayView;
    }

    /**
     * Reads the chosen file fully into memory and posts it as a multipart part named file with the
     * original file name; on success the server's returned status is shown.
     */
    private void uploadElectricityMeterReading() {
        if (meterReadingFileChooser == null) {
            meterReadingFileChooser = new FileChooser();
        }
        // A null file means the user cancelled the chooser, so nothing is sent.
        File file = meterReadingFileChooser.showOpenDialog(getScene().getWindow());
        if (file != null) {
            try (FileInputStream is = new FileInputStream(file)) {
                String filename = file.getName();

                byte[] bytes = IOUtils.toByteArray(is);
                RequestBody requestFile = RequestBody.create(bytes, MediaType.parse("multipart/form-data"));

                MultipartBody.Part body = MultipartBody.Part.createFormData("file", filename, requestFile);

                UserServices userServices = (UserServices) getContext().getInstance(UserServices.class);
                // Failures of the call itself are reported by the default handlers attached in
                // execute; the catch below handles errors thrown while preparing the call, such as
                // reading the file.
                execute(ServiceInvocation.create("Uploading electricity meter reading(s) ...", () -> userServices.uploadElectricityMeterReading(body).execute())
                        .onSuccess(status -> showInformation("Meter Reading Upload", "Result: " + status)));
            } catch (Exception ex) {
                showError("Meter Reading Upload", "Error while trying to upload meter reading file.", ex);
            }
        }
    }

    /**
     * Same steps as the meter reading upload, but the chosen file goes to the registration data
     * endpoint.
     */
    private void uploadRegistrationData() {
        if (registrationDataFileChooser == null) {
            registrationDataFileChooser = new FileChooser();
        }
        File file = registrationDataFileChooser.showOpenDialog(getScene().getWindow());
        if (file != null) {
            try (FileInputStream is = new FileInputStream(file)) {
                String filename = file.getName();

                byte[] bytes = IOUtils.toByteArray(is);
                RequestBody requestFile = RequestBody.create(bytes, MediaType.parse("multipart/form-data"));

                MultipartBody.Part body = MultipartBody.Part.createFormData("file", filename, requestFile);

                TsegFrontendServices tsegFrontendServices = (TsegFrontendServices) getContext().getInstance(TsegFrontendServices.class);
                execute(ServiceInvocation.create("Uploading registration data ...", () -> tsegFrontendServices.uploadCustomerRegistrationData(body).execute())
                        .onSuccess(status -> showInformation("Registration Data Upload", "Result: " + status)));
            } catch (Exception ex) {
                showError("Registration Data Upload", "Error while trying to upload registration data file.", ex);
            }
        }
    }

    /**
     * Has the server parse the raw flow text and shows one view per returned file, paged when
     * there are several. outbound and inbound decide whether the send and receive buttons appear,
     * and they appear only when at least one file came back.
     */
    public void showDTCFlowFile(String data, boolean outbound, boolean inbound) {

        // Throws before any request is made if the header is malformed or names one of the
        // rejected flow numbers.
        int flowCounter = extractFlowNumber(data);

        // Empty when the metadata has not loaded or the number is unknown, in which case the title
        // shows only its prefix.
        String flowName = getDFlowName(flowCounter);

        Pagination pagination = new Pagination();
        pagination.setMaxPageIndicatorCount(10);
        pagination.setPageCount(1);

        VBox.setVgrow(pagination, Priority.ALWAYS);

        VBox vBox = new VBox(20.0);
        vBox.setAlignment(Pos.TOP_CENTER);

        execute(ServiceInvocation.create("Loading DTC file(s) ...", () -> processingPathDflowsServices.parseFile(data).execute())
                .onSuccess(files -> {

                    ArrayList<ButtonType> buttons = Lists.newArrayList();
                    ButtonType editButton = new ButtonType("Edit", ButtonBar.ButtonData.LEFT);
                    ButtonType resendButton = new ButtonType("Send to Industry", ButtonBar.ButtonData.FINISH);
                    ButtonType receiveButton = new ButtonType("Receive from Industry", ButtonBar.ButtonData.FINISH);

                    buttons.add(ButtonType.CLOSE);

                    // Starts true; with several files it becomes the AND of every page's validity,
                    // and it is passed to the dialog as its validity.
                    BooleanProperty validProperty = new SimpleBooleanProperty(this, "valid", true);

                    if (!files.isEmpty()) {
                        buttons.add(editButton);
                        if (outbound) {
                            buttons.add(resendButton);
                        }
                        if (inbound) {
                            buttons.add(receiveButton);
                        }
                    }

                    // With two or more files each one gets its own DTCFlowFileView shown through
                    // pagination, and any view's validity change rescans all of them.
                    if (files.size() > 1) {
                        List<DTCFlowFileView> viewList = new java.util.ArrayList<>(files.size());

                        files.forEach(file -> {
                            DTCFlowFileView flowFileView = new DTCFlowFileView(CrmShell.this);
                            flowFileView.setFile(file);
                            viewList.add(flowFileView);

                            flowFileView.validProperty().addListener(observable -> {
                                boolean valid = true;
                                // Example: with three views where the second turns invalid the
                                // result is false; once it is valid again all three pass and
                                // validProperty returns to true.
                                for (DTCFlowFileView existingView : viewList) {
                                    if (!existingView.isValid()) {
                                        valid = false;
                                        break;
                                    }
                                }
                                validProperty.set(valid);
                            });
                        });

                        // All pages are built above; the factory only returns the view at the page
                        // index.
                        pagination.setPageFactory(viewList::get);
                        pagination.setPageCount(files.size());
                        vBox.getChildren().setAll(pagination);
                    } else if (files.size() == 1) {
                        DTCFlowFileView view = new DTCFlowFileView(CrmShell.this);
                        view.setFile(files.getFirst());
                        vBox.getChildren().setAll(view);
                    } else {
                        Label placeholder = new Label("No DTC flow files returned by server.");
                        vBox.getChildren().setAll(placeholder);
                    }

                    DialogPane.Dialog<Object> flowDialog = showNode(DialogPane.Type.INPUT, "DTC Flow - " + flowName, vBox, false, buttons, false, validProperty);
                    flowDialog.onClose(buttonType -> {
                        // Edit parses the flow number again and edits the file on the current
                        // page; with a single file the page index stays 0, so files.get(0) is
                        // edited.
                        if (buttonType.equals(editButton)) {
                            editDTCFlowFile(extractFlowNumber(data), files.get(pagination.getCurrentPageIndex()));
                        } else if (buttonType.equals(resendButton)) {
                            // Resend and receive pass on the original raw text, not a parsed or
                            // edited form.
                            resendDTCFlowFile(data);
                        } else if (buttonType.equals(receiveButton)) {
                            receiveDTCFlowFile(data);
                        }
                    });

                    flowDialog.setResizable(true);
                })
                .onFailure(this::showError)
                .onException(this::showError)
        );
    }

    private void resendDTCFlowFile(String data) {
        execute(ServiceInvocation.create("Resending DTC flow file ...", () -> processingPathDflowsServices.sendDflowFileRaw(data).execute())
                .onSuccess(response -> showInformation("DTC Resend", "Response: " + response))
        );
    }

    /**
     * Counterpart of resend that uses the receive endpoint; the server response is shown as it
     * comes back.
     */
    private void receiveDTCFlowFile(String data) {
        execute(ServiceInvocation.create("Re-Receiving DTC flow file ...", () -> processingPathDflowsServices.receiveDflowFileRaw(data).execute())
                .onSuccess(response -> showInformation("DTC Re-Receive", "Response: " + response))
        );
    }

    /**
     * Loads the flow's metadata by counter for the title and flow name, then opens the given file
     * in edit mode; Send or Receive leads to a required audit comment before the generation
     * request is submitted.
     */
    private void editDTCFlowFile(Integer flowCounter, DTCFlowFile flowFile) {
        execute(ServiceInvocation.create("Loading flow information ...", () -> fieldDefinitionsServices.getIndustryFlow(flowCounter).execute())
                .onSuccess(flow -> {
                    DTCFlowFileView flowFileView = new DTCFlowFileView(CrmShell.this);
                    flowFileView.setFile(flowFile);
                    flowFileView.setMode(DTCFlowFileView.Mode.EDIT);

                    ButtonType sendButton = new ButtonType("Send to Industry", ButtonBar.ButtonData.FINISH);
                    ButtonType receiveButton = new ButtonType("Receive from Industry", ButtonBar.ButtonData.FINISH);

                    DialogPane.Dialog<Object> flowDialog = showNode(DialogPane.Type.INPUT, "Submitting " + DFlowUtil.formatDflowNumber(flow.getFlowCounter()) + " - " + flow.getName(), flowFileView, false, Lists.newArrayList(receiveButton, sendButton, ButtonType.CANCEL), false, flowFileView.validProperty());
                    flowDialog.onClose(buttonType -> {

                        // Cancel, or any button pressed while the view is invalid, ends here
                        // without submitting.
                        if (!buttonType.equals(ButtonType.CANCEL) && flowFileView.isValid()) {

                            // The submission request is attached to the generation request now and
                            // gets the audit comment later, just before submission; both refer to
                            // the same object, so the comment travels with it.
                            SubmissionRequest submissionRequest = new SubmissionRequest();
                            submissionRequest.setFlowCounter(flowCounter);

                            FlowGenerationRequest flowGenerationRequest = new FlowGenerationRequest();
                            flowGenerationRequest.setFlowFile(flowFile);
                            flowGenerationRequest.setFlowName(DFlowUtil.formatDflowNumber(flow.getFlowCounter()));
                            flowGenerationRequest.setSubmissionRequest(submissionRequest);

                            // A blank comment only warns and submits nothing; the user has to
                            // start the edit again.
                            DialogPane.Dialog<String> commentDialog = showTextInput("Audit Comment", "Enter a comment that will be linked to this flow for audit purposes.", null, true);
                            commentDialog.setRequired(true);

                            commentDialog.onClose(commentButtonType -> {
                                if (commentButtonType.equals(ButtonType.OK)) {
                                    String comment = commentDialog.getValue();
                                    if (StringUtils.isBlank(comment)) {
                                        showWarning("Audit Comment", "A comment (for auditing purposes) is required in order to submit a flow.");
                                    } else {
                                        submissionRequest.setAuditComment(comment);

                                        // The button that closed the flow dialog, captured in this
                                        // closure, chooses between the send and the receive
                                        // endpoint.
                                        if (buttonType.equals(sendButton)) {
                                            submitFlowGenerationRequest(() -> processingPathDflowsServices.sendDflowFile(flowGenerationRequest).execute());
                                        } else if (buttonType.equals(receiveButton)) {
                                            submitFlowGenerationRequest(() -> processingPathDflowsServices.receiveDflowFile(flowGenerationRequest).execute());
                                        }
                                    }
                                } else {
                                    showInformation("Flow Submission", "The submission of the flow has been cancelled.");
                                }
                            });
                        }
                    });
                    flowDialog.setResizable(true);
                    flowDialog.setValidator(flowFileView.getValidator());
                })
        );
    }

    /**
     * These overloads default to an empty address and lookup mode.
     */
    public DialogPane.Dialog<SummarizedAddress> showAddressDialog(String title) {
        return showAddressDialog(title, new SummarizedAddress(), false);
    }

    public DialogPane.Dialog<SummarizedAddress> showAddressDialog(String title, SummarizedAddress address) {
        return showAddressDialog(title, address, false);
    }

    public DialogPane.Dialog<SummarizedAddress> showAddressDialog(String title, boolean manual) {
        return showAddressDialog(title, new SummarizedAddress(), manual);
    }

    /**
     * The editor works on a copy of the address, so the caller's object stays untouched; the
     * dialog value is set to the edited address only when OK is pressed.
     */
    public DialogPane.Dialog<SummarizedAddress> showAddressDialog(String title, SummarizedAddress address, boolean manual) {
        AddressEditor editor = getInstance(AddressEditor.class);
        editor.setAddress(AddressUtil.cloneAddress(address));
        editor.setMode(manual ? AddressEditor.Mode.MANUAL : AddressEditor.Mode.LOOKUP);

        DialogPane.Dialog<SummarizedAddress> dialog = showNode(DialogPane.Type.INPUT, title, editor);
        dialog.setValidator(editor.getValidator());
        dialog.setOnButtonPressed(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                dialog.setValue(editor.getAddress());
            }
        });

        return dialog;
    }

    /**
     * Prefills the form from the contact, turning blank phone numbers into empty text, and on
     * submit builds a new Contact from the form values; the given contact is not changed here and
     * the form's JSON result is ignored.
     */
    public void showContactDialog(String title, Contact contact, Consumer<Contact> onSubmit) {
        ContactFormView formView = new ContactFormView(this);
        formView.setContactName(contact.getContactName());
        formView.setEmailAddress(contact.getEmailAddress());
        formView.setHomeTelephoneNumber(StringUtils.isNotBlank(contact.getHomeTelephoneNumber()) ? contact.getHomeTelephoneNumber() : "");
        formView.setWorkTelephoneNumber(StringUtils.isNotBlank(contact.getWorkTelephoneNumber()) ? contact.getWorkTelephoneNumber() : "");
        formView.setMobileNumber(StringUtils.isNotBlank(contact.getMobileNumber()) ? contact.getMobileNumber() : "");

        showFormView(title, formView, result -> {
            String home = formView.getHomeTelephoneNumber();
            String work = formView.getWorkTelephoneNumber();
            String mobile = formView.getMobileNumber();

            Contact updatedContact = new Contact();
            updatedContact.setContactName(formView.getContactName());
            updatedContact.setEmailAddress(formView.getEmailAddress());
            updatedContact.setHomeTelephoneNumber(home);
            updatedContact.setWorkTelephoneNumber(work);
            updatedContact.setMobileNumber(mobile);

            onSubmit.accept(updatedContact);
        });
    }

    /**
     * Passes back only the two edited strings; the form's JSON result is not used.
     */
    public void showCompanyInformationDialog(String title, String companyName, String companyRegistrationNumber, BiConsumer<String, String> onSubmit) {
        CompanyInformationFormView formView = new CompanyInformationFormView(this);
        formView.setCompanyName(companyName);
        formView.setCompanyRegistrationNumber(companyRegistrationNumber);
        showFormView(title, formView, result -> onSubmit.accept(formView.getCompanyName(), formView.getCompanyRegistrationNumber()));
    }

    /**
     * Reads only the first line, splits it on the pipe character and takes the four characters
     * after the first character of its third field. For a third field X0123Y that gives 0123,
     * parsed as 123. Fewer than three fields, a field shorter than five characters, non-digits, or
     * an empty input make it throw.
     */
    private Integer extractFlowNumber(String data) {
        try (Scanner scanner = new Scanner(data)) {
            String rawHeaderLine = scanner.nextLine();
            String[] parts = rawHeaderLine.split("\\|");
            String flowName = parts[2];
            int flowNumber = Integer.parseInt(flowName.substring(1, 5));

            // these flows are not supported
            if (flowNumber == 276 || flowNumber == 81 || flowNumber == 30 || flowNumber == 18) {
                throw new RuntimeException("Flow " + flowName + " not supported");
            }

            return flowNumber;
        }
    }

    /**
     * Closes the left tray, lets the user pick a file and shows it with both send and receive
     * enabled. The bytes are decoded with the platform default charset; only IOException is caught
     * here, so a rejected flow number propagates as a RuntimeException.
     */
    public void openDTCFlowFile() {
        setShowLeftTray(false);
        if (dtcFileChooser == null) {
            dtcFileChooser = new FileChooser();
        }
        File file = dtcFileChooser.showOpenDialog(getScene().getWindow());
        if (file != null) {
            try {
                String data = new String(Files.readAllBytes(file.toPath()));
                showDTCFlowFile(data, true, true);
            } catch (IOException e) {
                LoggingDomain.VIEW.error("error while opening DTC flow file", e);
            }
        }
    }

    /**
     * Linear search over the loaded metadata by flow counter; returns the first match's name, or
     * an empty string when nothing matches.
     */
    public final String getDFlowName(int flowCounter) {
        if (dflows != null) {
            Optional<DFlow> first = dflows.stream().filter(dflow -> dflow.getFlowCounter() == flowCounter).findFirst();
            if (first.isPresent()) {
                return first.get().getName();
            }
        }

        return "";
    }

    /**
     * Needs the flow metadata from loadDFlows; until it arrives an error is shown instead of the
     * selection dialog.
     */
    public void createDTCFlowFile() {
        setShowLeftTray(false);

        if (dflows.isEmpty()) {
            showError("Create DTC Flow", "Missing DFLOW meta data.");
            return;
        }

        DFlowSelectionView dFlowSelectionView = getInstance(DFlowSelectionView.class);
        // Bound, so the selection list follows any later reload of dflows.
        dFlowSelectionView.dFlowsProperty().bind(dflows);

        DialogPane.Dialog<Void> dialog = showNode(DialogPane.Type.INPUT, "Select Flow", dFlowSelectionView);
        dialog.setResizable(true);

        DFlowSelectionView.DFlowListView listView = dFlowSelectionView.getListView();

        // OK creates a template from the current selection; any other button does nothing.
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                createFlowTemplate(listView);
            }
        });

        // A primary double click first cancels the dialog, so the close handler's OK branch is not
        // taken and the template is created once.
        listView.setOnMouseClicked(evt -> {
            if (evt.getButton() == MouseButton.PRIMARY && evt.getClickCount() == 2) {
                dialog.cancel();
                createFlowTemplate(listView);
            }
        });
    }

    /**
     * Replaces the metadata list on success; on failure the defaults from execute report it and
     * dflows keeps its previous contents.
     */
    private void loadDFlows() {
        execute(ServiceInvocation.create("Loading industry flows ...", () -> fieldDefinitionsServices.getIndustryFlows().execute())
                .onSuccess(dflows::setAll));
    }

    /**
     * Does nothing without a selection. Otherwise it shows a busy indicator, asks the server for a
     * template of the selected flow and opens it in edit mode; onFinally cancels the indicator,
     * whatever the outcome, if it is still among the open dialogs.
     */
    private void createFlowTemplate(DFlowSelectionView.DFlowListView listView) {
        DFlow flow = listView.getSelectionModel().getSelectedItem();
        if (flow == null) {
            return;
        }

        DialogPane.Dialog<Void> progressIndicator = showBusyIndicator();

        SubmissionRequest submissionRequest = new SubmissionRequest();
        submissionRequest.setFlowCounter(flow.getFlowCounter());

        execute(ServiceInvocation.create(MessageFormat.format("Creating flow template \"{0}\" ...", flow.getName()), () -> processingPathDflowsServices.createDflowTemplate(submissionRequest).execute())
                .onSuccess(flowFile -> {
                    DTCFlowFileView flowFileView = new DTCFlowFileView(CrmShell.this, DTCFlowFileView.Mode.EDIT);
                    flowFileView.setFile(flowFile);

                    ButtonType sendButton = new ButtonType("Send to Electralink", ButtonBar.ButtonData.LEFT);
                    ButtonType receiveButton = new ButtonType("Receive from Electralink", ButtonBar.ButtonData.LEFT);

                    DialogPane.Dialog<Object> flowDialog = showNode(DialogPane.Type.INPUT, "Creating " + DFlowUtil.formatDflowNumber(flow.getFlowCounter()) + " - " + flow.getName(), flowFileView, false, Lists.newArrayList(ButtonType.CANCEL, receiveButton, sendButton));
                    flowDialog.onClose(flowDialogButtonType -> {

                        // On Send or Receive, comments are cleared from every data line, the
                        // header and the trailer of the template before the request is built.
                        if (!flowDialogButtonType.equals(ButtonType.CANCEL)) {

                            flowFile.getDataLines().values().forEach(this::removeComments);
                            removeComments(flowFile.getHeaderLine());
                            removeComments(flowFile.getTrailerLine());

                            FlowGenerationRequest flowGenerationRequest = new FlowGenerationRequest();
                            flowGenerationRequest.setFlowFile(flowFile);
                            flowGenerationRequest.setFlowName(DFlowUtil.formatDflowNumber(flow.getFlowCounter()));
                            flowGenerationRequest.setSubmissionRequest(submissionRequest);

                            DialogPane.Dialog<String> commentDialog = showTextInput("Audit Comment", "Enter a comment that will be linked to this flow for audit purposes.", null, true);
                            commentDialog.setRequired(true);

                            commentDialog.onClose(commentButtonType -> {
                                if (commentButtonType.equals(ButtonType.OK)) {
                                    String comment = commentDialog.getValue();
                                    if (StringUtils.isBlank(comment)) {
                                        showWarning("Audit Comment", "A comment (for auditing purposes) is required in order to submit a flow.");
                                    } else {
                                        // The comment goes onto the shared submission request just
                                        // before submission; a blank one only warns.
                                        submissionRequest.setAuditComment(comment);

                                        if (flowDialogButtonType.equals(sendButton)) {
                                            submitFlowGenerationRequest(() -> processingPathDflowsServices.sendDflowFile(flowGenerationRequest).execute());
                                        } else if (flowDialogButtonType.equals(receiveButton)) {
                                            submitFlowGenerationRequest(() -> processingPathDflowsServices.receiveDflowFile(flowGenerationRequest).execute());
                                        }
                                    }
                                } else {
                                    showInformation("Flow Submission", "The submission of the flow has been cancelled.");
                                }
                            });
                        }
                    });

                    flowDialog.setResizable(true);
                    flowDialog.setValidator(flowFileView.getValidator());
                })
                .onFailure((title, message) -> showError("Error", "An error occurred while creating the flow template: " + message))
                .onException((title, ex) -> showError("Error", "An exception occurred while creating the flow template.", ex))
                .onFinally(() -> {
                    if (getDialogs().contains(progressIndicator)) {
                        progressIndicator.cancel();
                    }
                })
        );
    }

    /**
     * Clears the comments of each non-null column in place, changing the flow file that is about
     * to be sent.
     */
    private void removeComments(TreeSet<LineColumn> treeSet) {
        treeSet.forEach(lineColumn -> {
            if (lineColumn != null) {
                lineColumn.setComments("");
            }
        });
    }

    /**
     * Shared submission wrapper: success shows a fixed confirmation instead of the server's
     * string, and failures and exceptions get messages specific to flow submission.
     */
    private void submitFlowGenerationRequest(ServiceInvocation.ServiceSupplier<String> serviceSupplier) {
        execute(ServiceInvocation.create("Submitting flow file ...", serviceSupplier)
                .onSuccess(message -> showInformation("Submit Flow File", "The flow file was successfully submitted."))
                .onFailure((title, error) -> showError("Error", "An error occurred when submitting the flow file: " + error))
                .onException((title, ex) -> showError("Error", "An exception occurred when submitting the flow file: " + ex.getMessage()))
        );
    }

    public InfoBus getInfoBus() {
        return infoBus;
    }

    /**
     * A second registration for the same class replaces the first.
     */
    public <T> void registerOpenHandler(Class<T> clazz, Consumer<T> handler) {
        openHandler.put(clazz, handler);
    }

    /**
     * A second registration under the same key replaces the first; the key is compared with the
     * host part of incoming URIs.
     */
    public void registerURIHandler(String path, Consumer<URI> handler) {
        uriHandler.put(path, handler);
    }

    /**
     * Needs a non-null object, since its class drives the lookup; when neither the class nor any
     * superclass has a handler, an error names the simple class name.
     */
    public void open(Object object) {
        if (!open(object, object.getClass())) {
            showError("Open Item", "No handler found to open the item of type " + object.getClass().getSimpleName());
        }
    }

    /**
     * Walks the superclass chain only, so interfaces are never consulted. Example: with a handler
     * for Number, opening an Integer misses Integer and then hits Number; with no handler the walk
     * passes Object, reaches null and returns false.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private boolean open(Object object, Class clazz) {
        Consumer handler = openHandler.get(clazz);
        if (handler != null) {
            handler.accept(object);
            return true;
        } else {
            clazz = clazz.getSuperclass();
            if (clazz != null) {
                return open(object, clazz);
            } else {
                return false;
            }
        }
    }

    /**
     * Adds the Map, User Profile and Developer pages after the base shell's categories.
     */
    @Override
    protected void registerPreferenceCategories() {
        super.registerPreferenceCategories();
        getPreferenceCategories().add(new Category("Map", mapCategoryViewProvider));
        getPreferenceCategories().add(new Category("User Profile", userProfileViewProvider));
        getPreferenceCategories().add(new Category("Developer", developerCategoryViewProvider));
    }

    public final void setOnLogout(Consumer<ShellUser> onLogout) {
        this.onLogout = onLogout;
    }

    public boolean isCalendarModuleRegistered() {
        return modulesManager.isCalendarModuleRegistered();
    }

    /**
     * Opens the calendar module only if the modules manager has one; otherwise the call does
     * nothing.
     */
    public void openCalendarModule() {
        if (isCalendarModuleRegistered()) {
            openModule(modulesManager.getCalendarModule());
        }
    }

    /**
     * The same virtual-thread executor that both execute overloads use.
     */
    public Executor getExecutor() {
        return EXECUTOR;
    }

    /**
     * Adds the worker to the observed list and removes it once it reaches a terminal state; the
     * removal is posted to the FX thread, so the list, which the activities view mirrors, changes
     * only there.
     */
    @SuppressWarnings("rawtypes")
    protected void addWorker(Worker worker) {
        LoggingDomain.VIEW.debug("executing worker: {}", worker.getTitle());
        workers.add(worker);
        worker.stateProperty().addListener((Observable observable) -> {
            switch (worker.getState()) {
                // READY, SCHEDULED and RUNNING keep the worker in the list.
                case CANCELLED, FAILED, SUCCEEDED -> {
                    Platform.runLater(() -> workers.remove(worker));
                }
                default -> {
                }
            }
        });
    }

    /**
     * Registers the task before submitting it, so its state listener is in place even if the task
     * finishes at once.
     */
    public void execute(Task task) {
        addWorker(task);
        EXECUTOR.execute(task);
    }

    /**
     * Starts every invocation at once and returns a future that completes when all of them have;
     * with no invocations it is already complete, and the individual results are not combined.
     */
    public CompletableFuture<Void> executeInParallel(ServiceInvocation<?>... invocations) {
        @SuppressWarnings("rawtypes")
        CompletableFuture[] futures = new CompletableFuture[invocations.length];
        for (int i = 0; i < invocations.length; i++) {
            futures[i] = execute(invocations[i]);
        }
        return CompletableFuture.allOf(futures);
    }

    /**
     * Registers the invocation as a worker, attaches the shared default handlers and runs it on
     * the virtual-thread executor, returning its future.
     */
    public <T> CompletableFuture<T> execute(ServiceInvocation<T> invocation) {
        addWorker(invocation);

        // Only non-blank names reach the status bar.
        invocation.onStartDefault(name -> {
                    if (StringUtils.isNotBlank(name)) {
                        setStatusText(name);
                    }
                })
                .onFinallyDefault(() -> {
                    // Clears the status only while it still shows this invocation's name, so an
                    // earlier call ending does not wipe the text of a later one.
                    if (StringUtils.equals(invocation.getName(), getStatusText())) {
                        setStatusText(null);
                    }
                })
                .onFailureDetailedDefault((title, response) -> {
                    int code = response.code();
                    // Codes that have a default callback are left to it; any other code shows a
                    // notification, with the error body's text when that is non-blank. For
                    // example, 404 goes to the HttpError list, while a code outside the seven
                    // registered ones shows the notification.
                    if (defaultHttpStatusCallbacks.get(HttpStatusCode.fromStatusCode(code)) == null) {
                        String message = null;
                        // try-with-resources closes the error body after its text is read.
                        try (ResponseBody errorBody = response.errorBody()) {
                            if (errorBody != null) {
                                try {
                                    message = errorBody.string();
                                } catch (IOException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                        if (StringUtils.isNotBlank(message)) {
                            showNotification(title, "Something went wrong when calling the server.\n\nMessage: " + message, ShellNotification.NotificationType.ERROR);
                        } else {
                            showNotification(title, "Something went wrong when calling the server.", ShellNotification.NotificationType.ERROR);
                        }
                    }
                })
                .onExceptionDefault((title, exception) -> showError(title, "An exception has occurred.", exception));

        // Every invocation gets the seven status callbacks from
        // initializeDefaultHttpStatusCallbacks as defaults.
        defaultHttpStatusCallbacks.forEach(invocation::onStatusCodeDefault);

        return invocation.execute(getExecutor());
    }

    public boolean isShowCustomerGID() {
        return showCustomerGID.get();
    }

    public BooleanProperty showCustomerGIDProperty() {
        return showCustomerGID;
    }

    public void setShowCustomerGID(boolean showCustomerGID) {
        this.showCustomerGID.set(showCustomerGID);
    }

    public final boolean isShowSatelliteMap() {
        return showSatelliteMap.get();
    }

    public final BooleanProperty showSatelliteMapProperty() {
        return showSatelliteMap;
    }

    public final void setShowSatelliteMap(boolean showSatelliteMap) {
        this.showSatelliteMap.set(showSatelliteMap);
    }

    public final BooleanProperty showRecentActivitiesProperty() {
        return showRecentActivities;
    }

    /**
     * Setting this also shows or hides the left tray through the constructor's bidirectional
     * binding.
     */
    public final void setShowRecentActivities(boolean show) {
        showRecentActivitiesProperty().set(show);
    }

    public final boolean isShowRecentActivities() {
        return showRecentActivities.get();
    }

    public final BooleanProperty showPhoneProperty() {
        return showPhone;
    }

    /**
     * Setting this also opens or closes the right tray holding the phone view.
     */
    public final void setShowPhone(boolean phone) {
        showPhoneProperty().set(phone);
    }

    public final boolean isShowPhone() {
        return showPhone.get();
    }

    /**
     * Live lists, not copies; changes reach the phone view through the content bindings.
     */
    public final ObservableList<Call> getRecentCalls() {
        return recentCalls;
    }

    public final ObservableList<Call> getIncomingCalls() {
        return incomingCalls;
    }

    /**
     * The message is the code, a blank line, then the code's reason phrase.
     */
    public final void showErrorCode(String title, HttpStatusCode code) {
        showError(title, "HTTP status code: " + code + "\n\n" + code.getReasonPhrase());
    }

    /**
     * Defaults to today's date.
     */
    public final DialogPane.Dialog<LocalDate> showDatePicker(String title, String message) {
        return showDatePicker(title, message, LocalDate.now());
    }

    /**
     * Single-date calendar with date preselected; the dialog value starts as that date and follows
     * every later selection change.
     */
    public final DialogPane.Dialog<LocalDate> showDatePicker(String title, String message, LocalDate date) {
        CrmCalendarView calendarView = new CrmCalendarView();
        calendarView.getSelectionModel().clearAndSelect(date);
        calendarView.setShowToday(true);
        calendarView.setShowTodayButton(true);
        calendarView.getSelectionModel().setSelectionMode(CalendarView.SelectionModel.SelectionMode.SINGLE_DATE);
        calendarView.setTodayText("Show Today");

        Label promptLabel = new Label(message);
        promptLabel.getStyleClass().add("prompt-label");

        VBox view = new VBox(promptLabel, calendarView);
        view.getStyleClass().add("date-picker-dialog");

        DialogPane.Dialog<LocalDate> dialog = showNode(DialogPane.Type.INPUT, title, view);
        calendarView.getSelectionModel().selectedDateProperty().addListener(observable -> dialog.setValue(calendarView.getSelectionModel().getSelectedDate()));
        dialog.setValue(calendarView.getSelectionModel().getSelectedDate());
        return dialog;
    }

    public final DialogPane.Dialog<DateRange> showDateRangePicker(String title, String message) {
        // Defaults to a range built from today alone.
        return showDateRangePicker(title, message, new DateRange(LocalDate.now()));
    }

    /**
     * The dialog value starts as the given range; after that it becomes a new DateRange only when
     * both start and end are selected, and null otherwise.
     */
    public final DialogPane.Dialog<DateRange> showDateRangePicker(String title, String message, DateRange range) {
        CrmDateRangeView dateRangeView = new CrmDateRangeView();
        dateRangeView.getStyleClass().add("no-shadow");
        dateRangeView.setValue(range);
        dateRangeView.setShowPresets(false);

        Label promptLabel = new Label(message);
        promptLabel.getStyleClass().add("prompt-label");

        VBox view = new VBox(promptLabel, dateRangeView);
        view.getStyleClass().add("date-range-picker-dialog");

        DialogPane.Dialog<DateRange> dialog = showNode(DialogPane.Type.INPUT, title, view);
        InvalidationListener listener = observable -> {
            LocalDate selectedStartDate = dateRangeView.getSelectionModel().getSelectedDate();
            LocalDate selectedEndDate = dateRangeView.getSelectionModel().getSelectedEndDate();
            if (selectedStartDate != null && selectedEndDate != null) {
                dialog.setValue(new DateRange(selectedStartDate, selectedEndDate));
            } else {
                dialog.setValue(null);
            }
        };
        dateRangeView.getSelectionModel().selectedDateProperty().addListener(listener);
        dateRangeView.getSelectionModel().selectedEndDateProperty().addListener(listener);
        dialog.setValue(dateRangeView.getValue());
        return dialog;
    }

    /**
     * Uses the address's single-line form.
     */
    public void showMapDialog(SummarizedAddress address) {
        showMapDialog(address.getFlatAddressLine());
    }

    /**
     * The first call creates the map view and a maximized MapDialog; later calls reuse both, only
     * change the address and show the dialog again. The dialog's address is what saveState
     * persists.
     */
    public void showMapDialog(String address) {
        if (mapDialog == null) {

            mapView = createMapView();

            mapDialog = new MapDialog(CrmShell.this, DialogPane.Type.INFORMATION);
            mapDialog.setTitle("Neighbourhood");
            mapDialog.setContent(mapView);
            mapDialog.setMaximize(true);
        }

        mapView.setAddress(address);
        mapDialog.setAddress(address);

        getDialogPane().showDialog(mapDialog);
    }

    public void showMapInBrowser(SummarizedAddress address) {
        showMapInBrowser(address.getFlatAddressLine());
    }

    /**
     * Opens Google Maps in the system browser with the URL-encoded address as the query; an
     * IOException, or an UnsupportedOperationException when browsing is not available, is shown as
     * an error.
     */
    public void showMapInBrowser(String address) {
        try {
            Desktop.getDesktop().browse(URI.create("https://maps.google.com/?q=" + URLEncoder.encode(address, StandardCharsets.UTF_8)));
        } catch (IOException | UnsupportedOperationException e) {
            showError("Google Maps", e);
        }
    }

    /**
     * Browser mode gets the HTML map; the desktop gets the native map view.
     */
    private MapViewBase createMapView() {
        if (WebAPI.isBrowser()) {
            return htmlMapViewProvider.get();
        } else {
            return mapViewProvider.get();
        }
    }

    /**
     * The wizard's own submit closes the dialog before running onSubmit; the dialog footer is
     * hidden.
     */
    public final void showWizard(String title, Wizard wizard, Runnable onSubmit) {
        DialogPane.Dialog<Void> dialog = new DialogPane.Dialog<>(getDialogPane(), DialogPane.Type.INPUT);
        wizard.setOnSubmit(() -> {
            dialog.cancel();
            onSubmit.run();
        });
        dialog.setTitle(title);
        dialog.setContent(wizard);
        dialog.getStyleClass().add("template-form-dialog");
        dialog.setShowFooter(false);
        dialog.setUsingPadding(false);
        getDialogPane().showDialog(dialog);
    }

    /**
     * Builds the form from the server template named by templateId and shows it in a form dialog
     * once loadTemplate reports it loaded; onSubmit then gets the form's JSON.
     */
    public final void showTemplateForm(String title, TemplateServices.TemplateId templateId, Consumer<JsonObject> onSubmit) {
        TemplateFormView templateFormView = templateFormViewProvider.get();
        templateFormView.setFieldLabelPosition(Side.LEFT);
        templateFormView.setTemplateName(title);
        templateFormView.setTemplateId(templateId);
        templateFormView.loadTemplate((formView, template) -> {
            showFormView(title, formView, onSubmit);
        });
    }

    /**
     * Reuses the form's current submit handler; it is read here before the innermost overload
     * replaces the form's onSubmit, so it still runs.
     */
    public final DialogPane.Dialog<Void> showFormView(String title, FormView formView) {
        return showFormView(title, formView, formView.getOnSubmit());
    }

    public final DialogPane.Dialog<Void> showFormView(String title, FormView formView, Consumer<JsonObject> onSubmit) {
        return showFormView(title, formView, onSubmit, null);
    }

    /**
     * Adapts a plain submit consumer: it runs when present, and the dialog always closes
     * afterwards.
     */
    public final DialogPane.Dialog<Void> showFormView(String title, FormView formView, Consumer<JsonObject> onSubmit, Runnable onCancel) {
        return showFormView(title, formView, (json, closeDialog) -> {
            if (onSubmit != null) {
                onSubmit.accept(json);
            }
            closeDialog.run();
        }, onCancel);
    }

    public final DialogPane.Dialog<Void> showFormView(String title, FormView formView, BiConsumer<JsonObject, Runnable> onSubmitWithControl) {
        return showFormView(title, formView, onSubmitWithControl, null);
    }

    /**
     * Innermost overload. On submit the callback gets the JSON and a runnable that closes the
     * dialog, so it decides whether and when the dialog closes; with no callback the dialog just
     * closes. Cancel closes the dialog first, then runs onCancel if one was given.
     */
    public final DialogPane.Dialog<Void> showFormView(String title, FormView formView, BiConsumer<JsonObject, Runnable> onSubmitWithControl, Runnable onCancel) {
        DialogPane.Dialog<Void> dialog = new DialogPane.Dialog<>(getDialogPane(), DialogPane.Type.INPUT);
        formView.setOnSubmit(json -> {
            if (onSubmitWithControl != null) {
                onSubmitWithControl.accept(json, (Runnable) dialog::cancel);
            } else {
                dialog.cancel();
            }
        });
        formView.setOnCancel(() -> {
            dialog.cancel();
            if (onCancel != null) {
                onCancel.run();
            }
        });
        dialog.setTitle(title);
        dialog.setContent(formView);
        dialog.setUsingPadding(false);
        dialog.getStyleClass().add("template-form-dialog");
        dialog.setShowFooter(false);
        dialog.show();
        return dialog;
    }

    /**
     * Lists every electricity region minus the excluded ones, sorted by area name and split into
     * DNO and IDNO lists. The dialog value is rebuilt from both lists' selections on any change,
     * DNO entries first, and is passed to onSelectedRegions only on OK.
     */
    public final void showElectricityDistributionRegions(String title, Collection<ElectricityDistributionRegion> exclude, Consumer<List<ElectricityDistributionRegion>> onSelectedRegions) {
        List<ElectricityDistributionRegion> regions = Lists.newArrayList(ElectricityDistributionRegions.ALL_REGIONS);
        if (exclude != null) {
            regions.removeAll(exclude);
        }
        regions.sort(Comparator.comparing(ElectricityDistributionRegion::getAreaName));

        CrmCheckListView<ElectricityDistributionRegion> dnoListView = new CrmCheckListView<>();
        CrmCheckListView<ElectricityDistributionRegion> idnoListView = new CrmCheckListView<>();

        dnoListView.setPlaceholder(new DesertView("No more regions available."));
        // Example: area Alpha with group G1 shows as Alpha (G1); a blank group id shows the area
        // name alone.
        dnoListView.setStringProvider(region -> {
            String areaName = region.getAreaName();
            if (StringUtils.isNotBlank(region.getGspGroupId())) {
                areaName += " (" + region.getGspGroupId() + ")";
            }
            return areaName;
        });

        idnoListView.setPlaceholder(new DesertView("No more independent regions available."));
        // Every independent region is shown with the IDNO suffix.
        idnoListView.setStringProvider(region -> {
            String areaName = region.getAreaName();
            areaName += " (IDNO)";
            return areaName;
        });

        dnoListView.getItems().setAll(regions.stream().filter(region -> region.getDistributionRegionType().equals(ElectricityDistributionRegionType.DNO)).collect(Collectors.toList()));
        dnoListView.setPrefWidth(400.0);
        dnoListView.setPrefHeight(550.0);

        idnoListView.getItems().setAll(regions.stream().filter(region -> region.getDistributionRegionType().equals(ElectricityDistributionRegionType.IDNO)).collect(Collectors.toList()));
        idnoListView.setPrefWidth(400.0);
        idnoListView.setPrefHeight(550.0);

        Hyperlink selectAllDNO = new Hyperlink("Select all");
        Hyperlink clearAllDNO = new Hyperlink("Clear all");

        Hyperlink selectAllIDNO = new Hyperlink("Select all");
        Hyperlink clearAllIDNO = new Hyperlink("Clear all");

        MultipleSelectionModel<ElectricityDistributionRegion> dnoSelectionModel = dnoListView.getSelectionModel();
        MultipleSelectionModel<ElectricityDistributionRegion> idnoSelectionModel = idnoListView.getSelectionModel();

        selectAllDNO.setOnAction(evt -> dnoListView.getCheckModel().checkAll());
        clearAllDNO.setOnAction(evt -> dnoListView.getCheckModel().clearChecks());

        selectAllIDNO.setOnAction(evt -> idnoListView.getCheckModel().checkAll());
        clearAllIDNO.setOnAction(evt -> idnoListView.getCheckModel().clearChecks());

        HBox linksDNOBox = new HBox(10.0, selectAllDNO, clearAllDNO);
        HBox linksIDNOBox = new HBox(10.0, selectAllIDNO, clearAllIDNO);

        Label dnoHeader = new Label("Available Regions");
        Label idnoHeader = new Label("Available Independent Regions");

        dnoHeader.getStyleClass().add("medium-font");
        idnoHeader.getStyleClass().add("medium-font");

        VBox dnoVBox = new VBox(10.0, dnoHeader, dnoListView, linksDNOBox);
        VBox idnoVBox = new VBox(10.0, idnoHeader, idnoListView, linksIDNOBox);

        HBox hBox = new HBox(10.0, dnoVBox, idnoVBox);

        DialogPane.Dialog<List<ElectricityDistributionRegion>> dialog = showNode(DialogPane.Type.INPUT, title, hBox);

        ObservableList<ElectricityDistributionRegion> selectedDNOItems = dnoSelectionModel.getSelectedItems();
        ObservableList<ElectricityDistributionRegion> selectedIDNOItems = idnoSelectionModel.getSelectedItems();

        InvalidationListener updateSelectedRegions = observable -> {
            List<ElectricityDistributionRegion> selectedRegions = new ArrayList<>();
            // Null entries are filtered out of the selected items before the value is set.
            selectedRegions.addAll(selectedDNOItems.stream().filter(Objects::nonNull).toList());
            selectedRegions.addAll(selectedIDNOItems.stream().filter(Objects::nonNull).toList());
            dialog.setValue(selectedRegions);
        };

        selectedDNOItems.addListener(updateSelectedRegions);
        selectedIDNOItems.addListener(updateSelectedRegions);

        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                onSelectedRegions.accept(dialog.getValue());
            }
        });
    }

    /**
     * Overload with the default title.
     */
    public final void showElectricityDistributionRegions(Collection<ElectricityDistributionRegion> exclude, Consumer<List<ElectricityDistributionRegion>> onSelectedRegions) {
        showElectricityDistributionRegions("Electricity Distribution Regions", exclude, onSelectedRegions);
    }

    /**
     * Single-list variant for gas regions: excluded regions are removed, the rest sorted by area
     * name, the selection copied into the dialog value on each change, and that value delivered
     * only on OK.
     */
    public final void showGasDistributionRegions(String title, Collection<GasDistributionRegion> exclude, Consumer<List<GasDistributionRegion>> onSelectedRegions) {
        List<GasDistributionRegion> regions = Lists.newArrayList(GasDistributionRegions.ALL_REGIONS);
        if (exclude != null) {
            regions.removeAll(exclude);
        }
        regions.sort(Comparator.comparing(GasDistributionRegion::getAreaName));

        CrmCheckListView<GasDistributionRegion> listView = new CrmCheckListView<>();
        listView.getItems().setAll(regions);
        listView.setPrefWidth(400.0);
        listView.setPrefHeight(550.0);

        Hyperlink selectAll = new Hyperlink("Select all");
        Hyperlink clearAll = new Hyperlink("Clear all");

        MultipleSelectionModel<GasDistributionRegion> selectionModel = listView.getSelectionModel();

        selectAll.setOnAction(evt -> listView.getCheckModel().checkAll());
        clearAll.setOnAction(evt -> listView.getCheckModel().clearChecks());

        HBox hBox = new HBox(10.0, selectAll, clearAll);
        VBox vBox = new VBox(10.0, listView, hBox);

        DialogPane.Dialog<List<GasDistributionRegion>> dialog = showNode(DialogPane.Type.INPUT, title, vBox);

        ObservableList<GasDistributionRegion> selectedItems = selectionModel.getSelectedItems();
        selectedItems.addListener((Observable observable) -> dialog.setValue(selectedItems.stream().filter(Objects::nonNull).collect(Collectors.toList())));

        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                onSelectedRegions.accept(dialog.getValue());
            }
        });
    }

    public final void showGasDistributionRegions(Collection<GasDistributionRegion> exclude, Consumer<List<GasDistributionRegion>> onSelectedRegions) {
        showGasDistributionRegions("Gas Distribution Regions", exclude, onSelectedRegions);
    }

    /**
     * After the base context is set, starts three independent background loads: the large logo,
     * the small logo and the full user list. Until the users arrive, getUserImageProperty finds
     * nobody and hands back empty properties.
     */
    @Override
    public void setContext(Injector context) {
        super.setContext(context);

        OrganisationServices organisationServices = context.getInstance(OrganisationServices.class);
        execute(ServiceInvocation.create("Loading organisation logo ...", () -> organisationServices.getOrganisationLogo().execute())
                .onSuccess(responseBody -> {
                    // An unreadable body is only logged, and the logo stays null.
                    try (ByteArrayInputStream is = new ByteArrayInputStream(responseBody.bytes())) {
                        organisationLogo.set(new Image(is));
                    } catch (IOException ex) {
                        LoggingDomain.SERVICE.error("an error occurred when trying to read the company logo image data from the response object", ex);
                    }
                }));
        execute(ServiceInvocation.create("Loading organisation logo (small) ...", () -> organisationServices.getOrganisationLogoSmall().execute())
                .onSuccess(responseBody -> {
                    try (ByteArrayInputStream is = new ByteArrayInputStream(responseBody.bytes())) {
                        organisationLogoSmall.set(new Image(is));
                    } catch (IOException ex) {
                        LoggingDomain.SERVICE.error("an error occurred when trying to read the small company logo image data from the response object", ex);
                    }
                }));

        execute(ServiceInvocation.create("Loading all users ...", () -> userServices.getAllUsers().execute())
                .onSuccess(users -> getAllUsers().setAll(users)));
    }

    public final Image getOrganisationLogo() {
        return organisationLogo.get();
    }

    public final ReadOnlyObjectProperty<Image> organisationLogoProperty() {
        return organisationLogo.getReadOnlyProperty();
    }

    public final Image getOrganisationLogoSmall() {
        return organisationLogoSmall.get();
    }

    public final ReadOnlyObjectProperty<Image> organisationLogoSmallProperty() {
        return organisationLogoSmall.getReadOnlyProperty();
    }

    /**
     * Matches fullName case-insensitively against first name, a space and last name, and takes the
     * first match. Unknown names get a new empty property that is not cached. A known id gets one
     * cached property: the first request fills it in the background, an empty body or a 404 leaves
     * it empty, and later calls return the same property without another request.
     */
    public final ObjectProperty<Image> getUserImageProperty(String fullName) {

        String id = null;
        Optional<User> first = getAllUsers().stream()
                .filter(u -> StringUtils.equalsIgnoreCase(fullName, u.getFirstName() + " " + u.getLastName()))
                .findFirst();
        if (first.isPresent()) {
            id = first.get().getId();
        }

        if (id == null) {
            return new SimpleObjectProperty<>();
        }

        return imageCache.computeIfAbsent(id, (key) -> {
            ObjectProperty<Image> property = new SimpleObjectProperty<>();
            execute(ServiceInvocation.create("Loading user photo ...", () -> userServices.getUserProfilePicture(key).execute())
                    .onSuccess(response -> {
                        try {
                            byte[] bytes = response.bytes();
                            if (bytes.length > 0) {
                                property.set(new Image(new ByteArrayInputStream(bytes)));
                            }
                        } catch (IOException e) {
                            LoggingDomain.VIEW.error("error when creating image for given byte array", e);
                        }
                    })
                    .onStatusCode(HttpStatusCode.NOT_FOUND, (title, msg) -> {
                        // a user without a profile picture is not an error
                    })
            );
            return property;
        });
    }

    /**
     * Returns at once with a property holding an image that loads in the background from the
     * static map service, centred on and marked at the address. A null address gives an empty
     * property, and a failure to build the image is logged and leaves it empty.
     */
    public ObjectProperty<Image> loadMapImage(SummarizedAddress address) {
        ObjectProperty<Image> imageProperty = new SimpleObjectProperty<>();
        if (address != null) {
            try {
                String encodedAddress = URLEncoder.encode(address.getFlatAddressLine(), StandardCharsets.UTF_8);
                String url = "https://maps.googleapis.com/maps/api/staticmap?center=" + encodedAddress + "&markers=color:0xE94B35%7C" + encodedAddress + "&scale=2&zoom=16&size=340x240&key=YOUR_API_KEY";
                // Logs the URL only up to the key parameter.
                LoggingDomain.SERVICE.debug("google map call (static image): {}", StringUtils.substringBefore(url, "&key="));
                Image image = new Image(url, true);
                imageProperty.set(image);
            } catch (Exception ex) {
                LoggingDomain.VIEW.error("error when trying to load google maps static image");
            }
        }
        return imageProperty;
    }

    /**
     * Requires a logged-in user whose user object is a User; otherwise the cast or the null access
     * fails.
     */
    public String getLoggedInUserIdNumber() {
        ShellUser user = getUser();
        User session = (User) user.getUserObject();
        return session.getId();
    }

    /**
     * Example: user id 42 gives User/42.
     */
    public String getLoggedInUserFullEntityId() {
        return "User/%s".formatted(getLoggedInUserIdNumber());
    }

    public ObservableList<User> getAllUsers() {
        return allUsers.get();
    }

    public ListProperty<User> allUsersProperty() {
        return allUsers;
    }

    /**
     * Replaces the whole list object; listeners added to the old list's contents do not see later
     * changes.
     */
    public void setAllUsers(ObservableList<User> allUsers) {
        this.allUsers.set(allUsers);
    }

    public ObservableList<Runnable> getShutdownTasks() {
        return shutdownTasks.get();
    }

    public ListProperty<Runnable> shutdownTasksProperty() {
        return shutdownTasks;
    }

    public void setShutdownTasks(ObservableList<Runnable> shutdownTasks) {
        this.shutdownTasks.set(shutdownTasks);
    }

    /**
     * Dialog subclass that only adds an address property; showMapDialog sets it, and saveState
     * looks for this type to recognise and persist the open map.
     */
    static class MapDialog extends DialogPane.Dialog<Void> {

        public MapDialog(Shell shell, DialogPane.Type type) {
            super(shell.getDialogPane(), type);
        }

        private final StringProperty address = new SimpleStringProperty(this, "address");

        public final String getAddress() {
            return address.get();
        }

        public final StringProperty addressProperty() {
            return address;
        }

        public final void setAddress(String address) {
            this.address.set(address);
        }
    }
}
