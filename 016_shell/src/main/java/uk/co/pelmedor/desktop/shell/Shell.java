/*
 * A JavaFX control that holds the desktop frame's state as properties and observable lists, while
 * its skin lays out the header, module strip, menu drawer and floating elements inside a PowerPane
 * whose panes are shell-aware subclasses. Selecting a module opens it and switches to module mode;
 * closing selects a neighbour and falls back to the dashboard when none is left. The effect
 * settings, the open modules and the selection are written to the injector's XMLConfiguration,
 * coalesced into one save per burst of changes, and loadState restores them. Dialog helpers wrap
 * the DialogPane and tie each dialog's value and validity to its controls; notifications and HTTP
 * errors share one notification group.
 */
package uk.co.pelmedor.desktop.shell;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.gemsfx.DrawerStackPane;
import com.dlsc.gemsfx.PowerPane;
import com.dlsc.gemsfx.StripView;
import com.dlsc.gemsfx.infocenter.InfoCenterPane;
import com.dlsc.gemsfx.infocenter.Notification;
import com.dlsc.gemsfx.infocenter.NotificationGroup;
import com.dlsc.gemsfx.infocenter.NotificationView;
import com.google.inject.Injector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.util.Callback;
import javafx.util.StringConverter;

import javax.imageio.ImageIO;

import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.CheckListView;
import org.controlsfx.control.HiddenSidesPane;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.common.javafx.components.HttpError;
import uk.co.pelmedor.desktop.shell.ShellNotification.NotificationType;
import uk.co.pelmedor.desktop.shell.controls.ObjectPropertiesView;
import uk.co.pelmedor.desktop.shell.preferences.Category;
import uk.co.pelmedor.desktop.shell.preferences.EffectsView;
import uk.co.pelmedor.desktop.shell.preferences.MemoryView;
import uk.co.pelmedor.desktop.shell.skins.ModuleStripCell;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

/**
 * The application frame: module strip, menus, trays, drawers, dialogs and notifications around the
 * selected module's view. Its settings and open modules are kept in the user's configuration.
 */
public class Shell extends Control {

    /**
     * MODULES shows the selected module's view and DASHBOARD the dashboard; the mode stays null
     * until the shell is placed in a scene.
     */
    public enum DisplayMode {
        MODULES,
        DASHBOARD
    }

    /**
     * Set through setContext; getInstance and registerPreferenceCategories dereference it, so they
     * need it set first, while getConfiguration and saveState tolerate null.
     */
    private Injector context;

    /**
     * Each of the four pane factories below is overridden so that the pane it builds gets this
     * shell; the skin sets the power pane's content and adds it as its only child.
     */
    private final PowerPane powerPane;

    private final MenuDrawer menuDrawer;

    /**
     * The topmost layer of the skin's stack; setHelpContext forwards to it.
     */
    private final HelpPane helpPane = new HelpPane();

    /**
     * True while a save is scheduled; it is reset before saveState runs, so a change made during
     * saving schedules another save.
     */
    private boolean savePending;

    /**
     * Saves once on the next pulse, so a burst of changes (such as loading the state) is written
     * only after it is complete.
     */
    private final InvalidationListener saveListener = it -> {
        // Reading a property re-arms its invalidation listener, which fires only on a change from
        // valid to invalid; saveState reads every registered property, so each later change
        // schedules a new save.
        if (!savePending) {
            savePending = true;
            Platform.runLater(() -> {
                savePending = false;
                saveState();
            });
        }
    };

    public Shell() {
        getStyleClass().add("shell");
        // The stylesheet must exist next to the class, or requireNonNull throws when the shell is
        // built.
        getStylesheets().add(Objects.requireNonNull(Shell.class.getResource("shell.css")).toExternalForm());

        powerPane = new PowerPane() {
            @Override
            protected InfoCenterPane createInfoCenterPane() {
                return new ShellInfoCenterPane(Shell.this);
            }

            @Override
            protected DialogPane createDialogPane() {
                return new ShellDialogPane(Shell.this);
            }

            @Override
            protected DrawerStackPane createDrawerStackPane() {
                return new ShellDrawerStackPane(Shell.this);
            }

            @Override
            protected HiddenSidesPane createHiddenSidesPane() {
                return new ShellHiddenSidesPane(Shell.this);
            }
        };
        // The skin places it left of the frame and ties its visibility to the Menu toggle.
        menuDrawer = new MenuDrawer(this);

        // Handles any NotificationEvent fired on the shell or bubbling up from a node inside it,
        // so nested views can raise a notification without a reference to the shell.
        addEventHandler(NotificationEvent.NOTIFICATION, evt -> showNotification(evt.getTitle(), evt.getMessage(), evt.getNotificationType()));

        // the shell enters dashboard mode once it is placed in a scene, after its injection is complete
        sceneProperty().addListener((obs, oldScene, newScene) -> {
            if (newScene != null && displayMode.get() == null) {
                setDisplayMode(DisplayMode.DASHBOARD);
            }
        });

        // selecting a module opens it and shows it in place of the dashboard
        selectedModule.addListener((obs, oldModule, newModule) -> {
            // openModule sets the selection again to the same module, and an ObjectProperty set to
            // its current value fires no change, so this does not recurse. A null selection leaves
            // the mode alone; closeModule switches to the dashboard itself.
            if (newModule != null) {
                openModule(newModule);
                setDisplayMode(DisplayMode.MODULES);
            }
        });

        // Each setting and the selection schedule a save; showScreenshotToolbar is not among them,
        // and saveState does not write it either.
        registerConfigurationObservable(animateMenus, animateNotifications, animateDialogs, animateTrays,
                animateSelectionStrips, fadeInOut, showShadow, autoHideDrawer, selectedModule);
        activeModules.addListener(saveListener);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ShellSkin(this);
    }

    // ------------------------------------------------------------------ context and configuration

    public Injector getContext() {
        return context;
    }

    /**
     * Clearing first keeps a second call from doubling the categories; those of the previous
     * context are dropped.
     */
    public void setContext(Injector context) {
        this.context = context;
        getPreferenceCategories().clear();
        registerPreferenceCategories();
    }

    /**
     * Throws a NullPointerException when called before setContext.
     */
    public <T> T getInstance(Class<T> type) {
        return context.getInstance(type);
    }

    /**
     * The configuration of the signed-in user, or null before the context is set.
     */
    public XMLConfiguration getConfiguration() {
        return context == null ? null : context.getInstance(XMLConfiguration.class);
    }

    /**
     * A node named by the owner's simple class name under its package node; an owner of class
     * a.b.Foo gets /a/b/Foo, so owners of one class share a node unless a key separates them.
     */
    public Preferences getPreferences(Object owner) {
        return Preferences.userNodeForPackage(owner.getClass()).node(owner.getClass().getSimpleName());
    }

    public Preferences getPreferences(Object owner, String key) {
        // The key adds one level, as in /a/b/Foo/key.
        return getPreferences(owner).node(key);
    }

    /**
     * Any change of the given observables writes the shell state to the configuration.
     */
    public final void registerConfigurationObservable(Observable... observables) {
        for (Observable observable : observables) {
            // One listener instance for all observables, so a burst across several of them still
            // gives a single save.
            observable.addListener(saveListener);
        }
    }

    /**
     * Each category is given a provider rather than a view; subclasses can override this to add
     * their own categories.
     */
    protected void registerPreferenceCategories() {
        getPreferenceCategories().add(new Category("Effects", context.getProvider(EffectsView.class)));
        getPreferenceCategories().add(new Category("Memory", context.getProvider(MemoryView.class)));
    }

    public void saveState() {
        XMLConfiguration configuration = getConfiguration();
        // Before the context is set there is nowhere to write, so nothing is saved.
        if (configuration == null) {
            return;
        }
        configuration.setProperty("shell-properties.animate-menus", isAnimateMenus());
        configuration.setProperty("shell-properties.animate-notifications", isAnimateNotifications());
        configuration.setProperty("shell-properties.animate-dialogs", isAnimateDialogs());
        configuration.setProperty("shell-properties.animate-trays", isAnimateTrays());
        configuration.setProperty("shell-properties.animate-selection-strips", isAnimateSelectionStrips());
        configuration.setProperty("shell-properties.fade-in-out", isFadeInOut());
        configuration.setProperty("shell-properties.show-shadow", isShowShadow());
        configuration.setProperty("shell-properties.auto-hide-drawer", isAutoHideDrawer());
        // The ids in strip order, which loadState reopens in the same order.
        configuration.setProperty("shell-properties.active-modules", getActiveModules().stream().map(ShellModule::getModuleId).toList());
        ShellModule<?, ?> selected = getSelectedModule();
        configuration.setProperty("shell-properties.selected-module", selected == null ? null : selected.getModuleId());
        // The modules write their own state after the shell keys.
        getActiveModules().forEach(ShellModule::saveState);
    }

    /**
     * Restores the settings and reopens the modules that were open when the state was saved.
     */
    public void loadState() {
        XMLConfiguration configuration = getConfiguration();
        if (configuration == null) {
            return;
        }
        // A missing key yields true, the same default as each property; every setter here fires
        // the save listener, but savePending turns the whole load into one save afterwards.
        setAnimateMenus(configuration.getBoolean("shell-properties.animate-menus", true));
        setAnimateNotifications(configuration.getBoolean("shell-properties.animate-notifications", true));
        setAnimateDialogs(configuration.getBoolean("shell-properties.animate-dialogs", true));
        setAnimateTrays(configuration.getBoolean("shell-properties.animate-trays", true));
        setAnimateSelectionStrips(configuration.getBoolean("shell-properties.animate-selection-strips", true));
        setFadeInOut(configuration.getBoolean("shell-properties.fade-in-out", true));
        setShowShadow(configuration.getBoolean("shell-properties.show-shadow", true));
        setAutoHideDrawer(configuration.getBoolean("shell-properties.auto-hide-drawer", true));
        // With no stored list nothing is reopened.
        List<String> ids = configuration.getList(String.class, "shell-properties.active-modules", List.of());
        String selectedId = configuration.getString("shell-properties.selected-module");
        // Ids with no matching module are skipped. Each match is opened, which adds, selects and
        // refreshes it, and then loads its own state; the selection thus passes through each
        // module in turn.
        for (String id : ids) {
            findModule(id).ifPresent(module -> {
                openModule(module);
                module.loadState();
            });
        }
        // A null or unknown id matches no module, so the last reopened module stays selected.
        findModule(selectedId).ifPresent(this::setSelectedModule);
    }

    private Optional<ShellModule<?, ?>> findModule(String id) {
        // The map widens the raw element type to the wildcard type of the Optional; the first
        // module whose id equals the given one wins.
        return getModules().stream().<ShellModule<?, ?>>map(module -> module).filter(module -> module.getModuleId().equals(id)).findFirst();
    }

    // ------------------------------------------------------------------ modules

    private final ObservableList<ShellModule> modules = FXCollections.observableArrayList();

    /**
     * All modules that the shell offers.
     */
    public final ObservableList<ShellModule> getModules() {
        // The skin's Modules menu lists the implemented modules among these and rebuilds on
        // change; loadState looks them up by id.
        return modules;
    }

    /**
     * The same list object is the strip's item list, and each change to it schedules a save.
     */
    private final ObservableList<ShellModule<?, ?>> activeModules = FXCollections.observableArrayList();

    /**
     * The open modules, in the order of the module strip.
     */
    public final ObservableList<ShellModule<?, ?>> getActiveModules() {
        return activeModules;
    }

    /**
     * Bound both ways to the strip's selection by the skin; the drawer listener, the constructor's
     * listener and the skin's bindings all react to it.
     */
    private final ObjectProperty<ShellModule<?, ?>> selectedModule = new SimpleObjectProperty<>(this, "selectedModule");

    public final ObjectProperty<ShellModule<?, ?>> selectedModuleProperty() {
        return selectedModule;
    }

    public final ShellModule<?, ?> getSelectedModule() {
        return selectedModule.get();
    }

    public final void setSelectedModule(ShellModule<?, ?> module) {
        selectedModule.set(module);
    }

    /**
     * Shows the module; one not open yet joins the open modules and loads its data, as its
     * toolbar's refresh button does.
     */
    public void openModule(ShellModule<?, ?> module) {
        // Opening B next to A adds B, selects it and refreshes it; a second openModule(B) only
        // selects it. Adding before selecting means the strip already holds B when its selection
        // moves there.
        boolean opening = !activeModules.contains(module);
        if (opening) {
            activeModules.add(module);
        }
        setSelectedModule(module);
        if (opening) {
            module.refresh();
        }
    }

    /**
     * Closes the module and selects its neighbour in the strip, or nothing when it was the last.
     */
    public void closeModule(ShellModule<?, ?> module) {
        int index = activeModules.indexOf(module);
        // A module that is not open is ignored.
        if (index < 0) {
            return;
        }
        // Removing first means the neighbour is taken from the shortened list: closing B in [A, B,
        // C] selects index 0, A, and closing A selects max(0, -1) = 0, now B.
        activeModules.remove(index);
        module.close();
        // The selection moves only when the closed module was the selected one.
        if (getSelectedModule() == module) {
            setSelectedModule(activeModules.isEmpty() ? null : activeModules.get(Math.max(0, index - 1)));
        }
        // Setting the selection to null does not change the mode, so the dashboard is chosen here.
        if (activeModules.isEmpty()) {
            setDisplayMode(DisplayMode.DASHBOARD);
        }
    }

    public void closeModules() {
        closeModules(false);
    }

    /**
     * Closes all modules; unless forced, unsaved changes in any of them are confirmed first.
     */
    public void closeModules(boolean force) {
        // Unless forced, one dirty module is enough to ask first; the method returns while the
        // dialog is open and the modules close later in its callback with force set.
        if (!force && activeModules.stream().anyMatch(ShellModule::isDirty)) {
            showConfirmation("Closing Modules", "At least one module contains **unsaved changes**. Do you still want to close all modules?")
                    .onClose(buttonType -> {
                        if (buttonType.equals(ButtonType.OK) || buttonType.equals(ButtonType.YES)) {
                            closeModules(true);
                        }
                    });
            return;
        }
        // Iterates a copy, as closeModule removes each module from the live list.
        new ArrayList<>(activeModules).forEach(this::closeModule);
    }

    // ------------------------------------------------------------------ dialogs

    public final PowerPane getPowerPane() {
        return powerPane;
    }

    public final DialogPane getDialogPane() {
        return powerPane.getDialogPane();
    }

    public final ObservableList<DialogPane.Dialog<?>> getDialogs() {
        // The live list of open dialogs; a dialog leaves it once it closes.
        return getDialogPane().getDialogs();
    }

    public final <T> DialogPane.Dialog<T> showNode(DialogPane.Type type, String title, Node node) {
        return getDialogPane().showNode(type, title, node);
    }

    public final <T> DialogPane.Dialog<T> showNode(DialogPane.Type type, String title, Node node, List<ButtonType> buttonTypes) {
        return getDialogPane().showNode(type, title, node, buttonTypes);
    }

    public final <T> DialogPane.Dialog<T> showNode(DialogPane.Type type, String title, Node node, boolean maximize, List<ButtonType> buttonTypes) {
        return getDialogPane().showNode(type, title, node, maximize, buttonTypes);
    }

    /**
     * The dialog's buttons stay disabled while the given valid property is false.
     */
    public final <T> DialogPane.Dialog<T> showNode(DialogPane.Type type, String title, Node node, boolean maximize, List<ButtonType> buttonTypes, boolean cancelOnClose, BooleanProperty valid) {
        DialogPane.Dialog<T> dialog = getDialogPane().showNode(type, title, node, maximize, buttonTypes, cancelOnClose);
        // Bound rather than set, so validity follows the caller's property, and setting the
        // dialog's valid property directly afterwards would throw.
        dialog.validProperty().bind(valid);
        return dialog;
    }

    public final DialogPane.Dialog<ButtonType> showInformation(String title, String message) {
        return getDialogPane().showInformation(title, message);
    }

    public final DialogPane.Dialog<ButtonType> showInformation(String title, String message, List<ButtonType> buttonTypes) {
        return getDialogPane().showInformation(title, message, buttonTypes);
    }

    public final DialogPane.Dialog<ButtonType> showWarning(String title, String message) {
        return getDialogPane().showWarning(title, message);
    }

    public final DialogPane.Dialog<ButtonType> showConfirmation(String title, String message) {
        return getDialogPane().showConfirmation(title, message);
    }

    public final DialogPane.Dialog<ButtonType> showConfirmation(String title, String message, List<ButtonType> buttonTypes) {
        return getDialogPane().showConfirmation(title, message, buttonTypes);
    }

    /**
     * Runs the action only when the user confirms with OK or YES.
     */
    public final void confirm(String message, Runnable action) {
        // Any button other than OK or YES, such as CANCEL or NO, leaves the action unrun.
        showConfirmation("Confirmation", message).onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK) || buttonType.equals(ButtonType.YES)) {
                action.run();
            }
        });
    }

    public final DialogPane.Dialog<Void> showError(String title, String message) {
        return getDialogPane().showError(title, message);
    }

    public final DialogPane.Dialog<Void> showError(String title, Throwable exception) {
        // The exception's message, which may be null, becomes the dialog's message.
        return showError(title, exception.getMessage(), exception);
    }

    public final DialogPane.Dialog<Void> showError(String title, String message, Throwable exception) {
        // Only the overloads taking a Throwable log; the others show the dialog alone.
        LoggingDomain.VIEW.error(message, exception);
        return getDialogPane().showError(title, message, exception);
    }

    /**
     * Error dialog with the details (e.g. the server's answer) shown below the message.
     */
    public final DialogPane.Dialog<Void> showError(String title, String message, String details) {
        return getDialogPane().showError(title, message, details);
    }

    public final DialogPane.Dialog<String> showTextInput(String title, String text, boolean multiline) {
        return getDialogPane().showTextInput(title, text, multiline);
    }

    public final DialogPane.Dialog<String> showTextInput(String title, String message, String text, boolean multiline) {
        return getDialogPane().showTextInput(title, message, text, multiline);
    }

    /**
     * Text input whose value is accepted only when it looks like an e-mail address.
     */
    public final DialogPane.Dialog<String> showEMailAddressInput(String title, String message) {
        TextField field = new TextField();
        field.setPromptText(message);
        DialogPane.Dialog<String> dialog = showNode(DialogPane.Type.INPUT, title, field);
        // The dialog's value follows every keystroke.
        field.textProperty().addListener((obs, oldText, text) -> dialog.setValue(text));
        dialog.validProperty().bind(field.textProperty().map(text -> text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")));
        return dialog;
    }

    public final DialogPane.Dialog<Void> showBusyIndicator() {
        return getDialogPane().showBusyIndicator();
    }

    public final <T> DialogPane.Dialog<T> showSelectionList(String title, List<T> items, Callback<ListView<T>, ListCell<T>> cellFactory) {
        ListView<T> listView = createListView(items, cellFactory);
        DialogPane.Dialog<T> dialog = showNode(DialogPane.Type.INPUT, title, listView);
        // The value is the selected item, and the dialog is valid only while an item is selected,
        // so OK stays disabled until one is picked.
        listView.getSelectionModel().selectedItemProperty().addListener((obs, oldItem, item) -> dialog.setValue(item));
        dialog.validProperty().bind(listView.getSelectionModel().selectedItemProperty().isNotNull());
        return dialog;
    }

    public final <T> DialogPane.Dialog<List<T>> showMultipleSelectionList(String title, List<T> items, Callback<ListView<T>, ListCell<T>> cellFactory) {
        ListView<T> listView = createListView(items, cellFactory);
        listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        DialogPane.Dialog<List<T>> dialog = showNode(DialogPane.Type.INPUT, title, listView);
        // Starts with an empty list so the value is never null, even if nothing is ever selected.
        dialog.setValue(List.of());
        // Copied because the selection model's list is live and would keep changing under the
        // caller.
        listView.getSelectionModel().getSelectedItems().addListener((Observable it) -> dialog.setValue(List.copyOf(listView.getSelectionModel().getSelectedItems())));
        return dialog;
    }

    /**
     * Selection list with a text field above it; the filter callback turns the typed text into the
     * predicate that the list items must pass.
     */
    public final <T> DialogPane.Dialog<T> showSelectionListWithFilter(String title, ObservableList<T> items, Callback<ListView<T>, ListCell<T>> cellFactory, Callback<String, Predicate<T>> filter, String styleClass) {
        // Wraps the caller's list, so items later added to it also appear if they pass the filter.
        FilteredList<T> filteredItems = new FilteredList<>(items);
        ListView<T> listView = createListView(filteredItems, cellFactory);
        TextField filterField = new TextField();
        filterField.setPromptText("Filter");
        // Each change of the text asks the callback for a new predicate; typing "x" filters by
        // filter.call("x").
        filteredItems.predicateProperty().bind(filterField.textProperty().map(filter::call));
        VBox.setVgrow(listView, Priority.ALWAYS);
        VBox box = new VBox(10, filterField, listView);
        box.getStyleClass().add(styleClass);
        DialogPane.Dialog<T> dialog = showNode(DialogPane.Type.INPUT, title, box);
        // The value follows the selected item among those shown.
        listView.getSelectionModel().selectedItemProperty().addListener((obs, oldItem, item) -> dialog.setValue(item));
        return dialog;
    }

    public final <T> DialogPane.Dialog<List<T>> showCheckBoxList(String title, List<T> items, Callback<T, String> stringProvider) {
        // The check list works on its own copy of the items.
        CheckListView<T> listView = new CheckListView<>(FXCollections.observableArrayList(items));
        // Each cell's check box is tied to the list's boolean property for its item, and its text
        // comes from the string provider.
        listView.setCellFactory(view -> new CheckBoxListCell<>(listView::getItemBooleanProperty, new StringConverter<>() {
            @Override
            public String toString(T item) {
                return stringProvider.call(item);
            }

            @Override
            public T fromString(String string) {
                return null;
            }
        }));
        DialogPane.Dialog<List<T>> dialog = showNode(DialogPane.Type.INPUT, title, listView);
        dialog.setValue(List.of());
        // Starts empty and is replaced by a copy of the checked items on each change, for the same
        // reasons as the multiple selection list.
        listView.getCheckModel().getCheckedItems().addListener((Observable it) -> dialog.setValue(List.copyOf(listView.getCheckModel().getCheckedItems())));
        return dialog;
    }

    private <T> ListView<T> createListView(List<T> items, Callback<ListView<T>, ListCell<T>> cellFactory) {
        // An observable list is used as it is, so the view follows its changes, as with the
        // filtered list above; any other list is copied, and later changes to it are not shown.
        ListView<T> listView = new ListView<>(items instanceof ObservableList<T> list ? list : FXCollections.observableArrayList(items));
        listView.setCellFactory(cellFactory);
        return listView;
    }

    public final void showPropertiesInTable(String title, String key, Object object) {
        ObjectPropertiesView view = new ObjectPropertiesView(object);
        view.setShell(this);
        // The key becomes a style class, so each use can be styled on its own.
        view.getStyleClass().add(key);
        DialogPane.Dialog<Object> dialog = showNode(DialogPane.Type.BLANK, title, view);
        dialog.setResizable(true);
    }

    /**
     * Shows the preference categories, one page per category.
     */
    public final void showConfiguration() {
        // Shows the live category list, so categories added later appear as well.
        ListView<Category> listView = new ListView<>(getPreferenceCategories());
        listView.setCellFactory(view -> new ListCell<>() {
            @Override
            protected void updateItem(Category item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : item.getName());
            }
        });
        BorderPane pane = new BorderPane();
        pane.setLeft(listView);
        // set, not bound: a category keeps its view, which the next dialog's pane takes from this one
        listView.getSelectionModel().selectedItemProperty().map(Category::getView).subscribe(pane::setCenter);
        // The subscription runs at once with no selection and again here, so the first category's
        // page shows on opening; with no categories the centre stays empty.
        listView.getSelectionModel().selectFirst();
        showNode(DialogPane.Type.BLANK, "Preferences", pane).setResizable(true);
    }

    public File showFileSaveDialog(String title, File initialDirectory, String initialFileName) {
        return showFileSaveDialog(title, initialDirectory, initialFileName, List.of(), null);
    }

    public File showFileSaveDialog(String title, File initialDirectory, String initialFileName, List<FileChooser.ExtensionFilter> filters, FileChooser.ExtensionFilter selectedFilter) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle(title);
        chooser.setInitialDirectory(initialDirectory);
        chooser.setInitialFileName(initialFileName);
        // Replaces any filters; a null selected filter selects none.
        chooser.getExtensionFilters().setAll(filters);
        chooser.setSelectedExtensionFilter(selectedFilter);
        // Returns null when the user cancels; the shell must be in a scene, as its window owns the
        // chooser.
        return chooser.showSaveDialog(getScene().getWindow());
    }

    /**
     * Saves a picture of the node as a PNG file chosen by the user.
     */
    public void screenshot(Node node) {
        // Taken before the chooser opens, so the picture shows the node as it was when called.
        Image image = node.snapshot(null, null);
        File file = showFileSaveDialog("Screenshot", new File(System.getProperty("user.home")), "screenshot.png");
        // A null file means the user cancelled, and nothing is written.
        if (file != null) {
            try {
                ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", file);
            } catch (IOException ex) {
                // A failed write is shown in an error dialog and logged through the Throwable
                // overload.
                showError("Screenshot", "The screenshot could not be saved.", ex);
            }
        }
    }

    // ------------------------------------------------------------------ notifications

    private final ObservableList<NotificationGroup<?, ?>> notificationGroups = FXCollections.observableArrayList();

    /**
     * Holds the one group created below.
     */
    public final ObservableList<NotificationGroup<?, ?>> getNotificationGroups() {
        return notificationGroups;
    }

    private final NotificationGroup<Object, Notification<Object>> notifications = new NotificationGroup<>("Notifications");

    {
        // Instance initializers run with the field initializers in textual order and before the
        // constructor body, so the group above already exists here.
        notificationGroups.add(notifications);
        // a notification shows its type (kept as its user object) by an icon and a style class
        notifications.setViewFactory(notification -> {
            NotificationView<Object, Notification<Object>> view = new NotificationView<>(notification);
            // The cast needs the user object to be a NotificationType; showNotification sets one
            // on each notification it adds.
            NotificationType type = (NotificationType) notification.getUserObject();
            // The type's lower-case name becomes a style class, so WARNING gives "warning".
            view.getStyleClass().add(type.name().toLowerCase());
            view.setGraphic(new FontIcon(switch (type) {
                case ERROR -> MaterialDesign.MDI_ALERT_CIRCLE;
                case WARNING -> MaterialDesign.MDI_ALERT;
                case INFORMATION -> MaterialDesign.MDI_INFORMATION;
            }));
            return view;
        });
    }

    public final void showNotification(String title, String message) {
        showNotification(title, message, NotificationType.INFORMATION);
    }

    public final void showNotification(String title, String message, NotificationType type) {
        // Every notification is logged, including those from HTTP errors and notification events.
        LoggingDomain.VIEW.info("notification ({}): {} - {}", type, title, message);
        // gemsfx refuses a null title or message (a copy with nothing selected has none)
        Notification<Object> notification = new Notification<>(Objects.toString(title, ""), Objects.toString(message, ""));
        notification.setUserObject(type);
        notifications.getNotifications().add(notification);
    }

    private final ObservableList<HttpError> httpErrors = FXCollections.observableArrayList();

    {
        // each failed call added to the list is shown as an error notification
        httpErrors.addListener((ListChangeListener<HttpError>) change -> {
            // Walks every sub-change; removals and reorders add nothing, and adding two errors at
            // once gives two notifications.
            while (change.next()) {
                change.getAddedSubList().forEach(error -> showNotification(error.title(), error.message(), NotificationType.ERROR));
            }
        });
    }

    /**
     * Callers add failed calls here to have them shown.
     */
    public final ObservableList<HttpError> getHttpErrors() {
        return httpErrors;
    }

    // ------------------------------------------------------------------ drawers

    /**
     * Content shown in the shell's drawer; the drawer closes when its module is deselected.
     */
    public static class Drawer {

        /**
         * Null when built without a title, which hides the drawer's title.
         */
        private final String title;
        private final Node content;
        private final ShellModule<?, ?> module;
        private final String preferencesKey;
        /**
         * Optional; when null, nothing runs as the drawer closes.
         */
        private Runnable onClose;

        public Drawer(Node content, ShellModule<?, ?> module, String preferencesKey) {
            this(null, content, module, preferencesKey);
        }

        public Drawer(String title, Node content, ShellModule<?, ?> module, String preferencesKey) {
            this.title = title;
            this.content = content;
            this.module = module;
            this.preferencesKey = preferencesKey;
        }

        public void setOnClose(Runnable onClose) {
            this.onClose = onClose;
        }
    }

    /**
     * The drawer shown last; closing it does not clear this field.
     */
    private Drawer drawer;

    public void showDrawer(Drawer drawer) {
        this.drawer = drawer;
        DrawerStackPane pane = powerPane.getDrawerStackPane();
        // The pane is filled with this drawer's title, preferences key and content before it is
        // shown.
        pane.setDrawerTitle(drawer.title);
        // The title is shown only when it is neither null nor blank.
        pane.setShowDrawerTitle(StringUtils.isNotBlank(drawer.title));
        pane.setPreferencesKey(drawer.preferencesKey);
        pane.setDrawerContent(drawer.content);
        // Replaces the handler of the previous drawer, and runs this drawer's onClose only while
        // it is still the current drawer.
        pane.setOnDrawerClose(() -> {
            if (this.drawer == drawer && drawer.onClose != null) {
                drawer.onClose.run();
            }
        });
        pane.setShowDrawer(true);
    }

    public void closeDrawer() {
        powerPane.getDrawerStackPane().setShowDrawer(false);
    }

    {
        // Registered during field initialization, before the constructor's selection listener, so
        // the drawer closes before the newly selected module is opened. A drawer without a module
        // closes when a module is selected while none was.
        selectedModule.addListener((obs, oldModule, newModule) -> {
            if (drawer != null && drawer.module == oldModule) {
                closeDrawer();
            }
        });
    }

    // ------------------------------------------------------------------ menus, trays, help

    public final MenuDrawer getMenuDrawer() {
        return menuDrawer;
    }

    private final ObservableList<MenuItem> userMenuItems = FXCollections.observableArrayList();

    /**
     * The skin copies these into the user menu and copies them again on each change.
     */
    public final ObservableList<MenuItem> getUserMenuItems() {
        return userMenuItems;
    }

    private final ObservableList<Category> preferenceCategories = FXCollections.observableArrayList();

    public final ObservableList<Category> getPreferenceCategories() {
        return preferenceCategories;
    }

    public final void setHelpContext(HelpPane.HelpContext helpContext) {
        helpPane.setContext(helpContext);
    }

    private final ObjectProperty<Node> leftTray = new SimpleObjectProperty<>(this, "leftTray");

    public final ObjectProperty<Node> leftTrayProperty() {
        return leftTray;
    }

    private final ObjectProperty<Node> rightTray = new SimpleObjectProperty<>(this, "rightTray");

    public final ObjectProperty<Node> rightTrayProperty() {
        return rightTray;
    }

    public final void setRightTray(Node tray) {
        rightTray.set(tray);
    }

    private final BooleanProperty showLeftTray = new SimpleBooleanProperty(this, "showLeftTray");

    public final BooleanProperty showLeftTrayProperty() {
        return showLeftTray;
    }

    public final boolean isShowLeftTray() {
        return showLeftTray.get();
    }

    public final void setShowLeftTray(boolean show) {
        showLeftTray.set(show);
    }

    private final BooleanProperty showRightTray = new SimpleBooleanProperty(this, "showRightTray");

    public final BooleanProperty showRightTrayProperty() {
        return showRightTray;
    }

    public final boolean isShowRightTray() {
        return showRightTray.get();
    }

    // ------------------------------------------------------------------ state shown by the shell

    private final ObjectProperty<ShellUser> user = new SimpleObjectProperty<>(this, "user");

    /**
     * The user button shows the full name and shows no text while the user is null.
     */
    public final ObjectProperty<ShellUser> userProperty() {
        return user;
    }

    public final ShellUser getUser() {
        return user.get();
    }

    public final void setUser(ShellUser user) {
        this.user.set(user);
    }

    /**
     * Shown in the header at a height of 24 with its ratio kept.
     */
    private final ObjectProperty<Image> logo = new SimpleObjectProperty<>(this, "logo");

    public final ObjectProperty<Image> logoProperty() {
        return logo;
    }

    /**
     * Bound to the status label in the header.
     */
    private final StringProperty statusText = new SimpleStringProperty(this, "statusText");

    public final String getStatusText() {
        return statusText.get();
    }

    public final void setStatusText(String text) {
        statusText.set(text);
    }

    /**
     * The skin binds the power pane's disable property to this.
     */
    private final BooleanProperty blocking = new SimpleBooleanProperty(this, "blocking");

    /**
     * While blocking, the shell takes no input.
     */
    public final void setBlocking(boolean value) {
        blocking.set(value);
    }

    /**
     * Null until the shell first enters a scene, which then switches it to DASHBOARD.
     */
    private final ObjectProperty<DisplayMode> displayMode = new SimpleObjectProperty<>(this, "displayMode");

    public final ObjectProperty<DisplayMode> displayModeProperty() {
        return displayMode;
    }

    public final void setDisplayMode(DisplayMode mode) {
        displayMode.set(mode);
    }

    /**
     * While null, the dashboard shows a placeholder saying it is empty.
     */
    private final ObjectProperty<Node> dashboardContent = new SimpleObjectProperty<>(this, "dashboardContent");

    public final void setDashboardContent(Node content) {
        dashboardContent.set(content);
    }

    // ------------------------------------------------------------------ effects

    private final BooleanProperty animateMenus = new SimpleBooleanProperty(this, "animateMenus", true);

    public final BooleanProperty animateMenusProperty() {
        return animateMenus;
    }

    public final boolean isAnimateMenus() {
        return animateMenus.get();
    }

    public final void setAnimateMenus(boolean value) {
        animateMenus.set(value);
    }

    private final BooleanProperty animateNotifications = new SimpleBooleanProperty(this, "animateNotifications", true);

    public final BooleanProperty animateNotificationsProperty() {
        return animateNotifications;
    }

    public final boolean isAnimateNotifications() {
        return animateNotifications.get();
    }

    public final void setAnimateNotifications(boolean value) {
        animateNotifications.set(value);
    }

    private final BooleanProperty animateDialogs = new SimpleBooleanProperty(this, "animateDialogs", true);

    public final BooleanProperty animateDialogsProperty() {
        return animateDialogs;
    }

    public final boolean isAnimateDialogs() {
        return animateDialogs.get();
    }

    public final void setAnimateDialogs(boolean value) {
        animateDialogs.set(value);
    }

    private final BooleanProperty animateTrays = new SimpleBooleanProperty(this, "animateTrays", true);

    public final BooleanProperty animateTraysProperty() {
        return animateTrays;
    }

    public final boolean isAnimateTrays() {
        return animateTrays.get();
    }

    public final void setAnimateTrays(boolean value) {
        animateTrays.set(value);
    }

    private final BooleanProperty animateSelectionStrips = new SimpleBooleanProperty(this, "animateSelectionStrips", true);

    public final BooleanProperty animateSelectionStripsProperty() {
        return animateSelectionStrips;
    }

    public final boolean isAnimateSelectionStrips() {
        return animateSelectionStrips.get();
    }

    public final void setAnimateSelectionStrips(boolean value) {
        animateSelectionStrips.set(value);
    }

    private final BooleanProperty fadeInOut = new SimpleBooleanProperty(this, "fadeInOut", true);

    public final BooleanProperty fadeInOutProperty() {
        return fadeInOut;
    }

    public final boolean isFadeInOut() {
        return fadeInOut.get();
    }

    public final void setFadeInOut(boolean value) {
        fadeInOut.set(value);
    }

    private final BooleanProperty showShadow = new SimpleBooleanProperty(this, "showShadow", true);

    public final BooleanProperty showShadowProperty() {
        return showShadow;
    }

    public final boolean isShowShadow() {
        return showShadow.get();
    }

    public final void setShowShadow(boolean value) {
        showShadow.set(value);
    }

    private final BooleanProperty autoHideDrawer = new SimpleBooleanProperty(this, "autoHideDrawer", true);

    public final BooleanProperty autoHideDrawerProperty() {
        return autoHideDrawer;
    }

    public final boolean isAutoHideDrawer() {
        return autoHideDrawer.get();
    }

    public final void setAutoHideDrawer(boolean value) {
        autoHideDrawer.set(value);
    }

    /**
     * False by default and not among the saved settings.
     */
    private final BooleanProperty showScreenshotToolbar = new SimpleBooleanProperty(this, "showScreenshotToolbar");

    public final BooleanProperty showScreenshotToolbarProperty() {
        return showScreenshotToolbar;
    }

    public final boolean isShowScreenshotToolbar() {
        return showScreenshotToolbar.get();
    }

    /**
     * Header with the menu, module launcher, module strip, status and user menu above the selected
     * module's view (or the dashboard), all inside the power pane.
     */
    private static class ShellSkin extends SkinBase<Shell> {

        // held here, as its binding and the content binding keep only weak references to it
        private final ListProperty<Node> shownFloatingElements = new SimpleListProperty<>();

        ShellSkin(Shell shell) {
            super(shell);

            ToggleButton menuButton = new ToggleButton("Menu");
            MenuDrawer menuDrawer = shell.getMenuDrawer();
            // Binding managed as well as visible means a hidden drawer takes no room in the frame.
            menuDrawer.visibleProperty().bind(menuButton.selectedProperty());
            menuDrawer.managedProperty().bind(menuButton.selectedProperty());

            MenuButton modulesButton = new MenuButton("Modules");
            // Lists only implemented modules; choosing one opens it through the shell.
            Runnable updateModulesMenu = () -> modulesButton.getItems().setAll(shell.getModules().stream()
                    .filter(ShellModule::isImplemented)
                    .map(module -> {
                        MenuItem item = new MenuItem(module.getName());
                        item.setOnAction(evt -> shell.openModule(module));
                        return item;
                    }).toList());
            // Run once here because subscribe with a Runnable fires only on later changes of the
            // module list.
            updateModulesMenu.run();
            shell.getModules().subscribe(updateModulesMenu);

            StripView<ShellModule<?, ?>> strip = new StripView<>();
            // The strip shows the same list of open modules, so opening and closing show up in it
            // directly.
            strip.setItems(shell.getActiveModules());
            strip.setCellFactory(view -> new ModuleStripCell(shell));
            // Picking a strip cell selects the module, which reopens it without a refresh since it
            // is already open.
            strip.selectedItemProperty().bindBidirectional(shell.selectedModuleProperty());
            HBox.setHgrow(strip, Priority.ALWAYS);

            Label status = new Label();
            status.textProperty().bind(shell.statusText);
            status.getStyleClass().add("status-text");

            MenuButton userButton = new MenuButton();
            userButton.textProperty().bind(shell.userProperty().map(ShellUser::getFullName));
            userButton.getItems().setAll(shell.getUserMenuItems());
            // Copied now and again after each change, as the subscription does not fire for the
            // current items.
            shell.getUserMenuItems().subscribe(() -> userButton.getItems().setAll(shell.getUserMenuItems()));

            ImageView logoView = new ImageView();
            logoView.imageProperty().bind(shell.logo);
            logoView.setFitHeight(24);
            logoView.setPreserveRatio(true);

            HBox header = new HBox(10, menuButton, logoView, modulesButton, strip, status, userButton);
            header.setAlignment(Pos.CENTER_LEFT);
            header.getStyleClass().add("shell-header");

            Dashboard dashboard = new Dashboard();
            dashboard.contentProperty().bind(shell.dashboardContent.orElse(new DesertView("Dashboard is currently empty.")));

            // The centre starts empty and is bound below; the header is on top and the menu drawer
            // on the left.
            BorderPane frame = new BorderPane(null, header, null, null, menuDrawer);
            frame.centerProperty().bind(Bindings.createObjectBinding(() -> {
                ShellModule<?, ?> module = shell.getSelectedModule();
                // The dashboard shows in dashboard mode and also whenever no module is selected,
                // such as after the last one closes.
                return shell.displayMode.get() == DisplayMode.DASHBOARD || module == null ? dashboard : module.getView();
            }, shell.displayMode, shell.selectedModule));

            // the selected module's floating elements (such as action buttons) lie over its view
            VBox floatingElements = new VBox(10);
            floatingElements.getStyleClass().add("floating-elements");
            floatingElements.setAlignment(Pos.BOTTOM_RIGHT);
            floatingElements.setPadding(new Insets(20));
            // Clicks on empty parts of the box fall through to the module view beneath.
            floatingElements.setPickOnBounds(false);
            shownFloatingElements.bind(Bindings.createObjectBinding(() -> {
                ShellModule<?, ?> module = shell.getSelectedModule();
                // No floating elements show in dashboard mode or without a selected module.
                return shell.displayMode.get() == DisplayMode.DASHBOARD || module == null ? FXCollections.<Node>emptyObservableList() : module.getFloatingElements();
            }, shell.displayMode, shell.selectedModule));
            // Mirrors whichever module's list is shown, following its changes.
            Bindings.bindContent(floatingElements.getChildren(), shownFloatingElements);

            // The frame lies at the bottom, the floating elements above it and the help pane on
            // top.
            shell.powerPane.setContent(new StackPane(frame, floatingElements, shell.helpPane));
            shell.powerPane.disableProperty().bind(shell.blocking);
            getChildren().add(shell.powerPane);
        }
    }
}
