package uk.co.pelmedor.desktop.shell;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

import org.kordamp.ikonli.Ikon;

/**
 * One application module shown by the shell; found through ServiceLoader. Its view is created on
 * first use and kept for the life of the module.
 */
public abstract class ShellModule<S extends Shell, M extends ShellModule<?, ?>> {

    private final String name;
    private final String shortName;
    /**
     * Null until getView() is first called; the created view is then reused.
     */
    private ModuleView<?> view;

    protected ShellModule(String name, String shortName) {
        this.name = name;
        this.shortName = shortName;
    }

    public final String getName() {
        return name;
    }

    public final String getShortName() {
        return shortName;
    }

    public abstract Ikon getIkon();

    public abstract ModuleView<?> createView();

    /**
     * Position among the shell's modules, lowest first.
     */
    public int getOrder() {
        // Modules that do not override this all share 0.
        return 0;
    }

    public boolean isImplemented() {
        return true;
    }

    public List<String> getModuleStylesheets() {
        return List.of();
    }

    /**
     * The key of this module in the shell's configuration.
     */
    public String getModuleId() {
        // Uses the simple class name only, so two module classes with the same simple name in
        // different packages share one configuration key.
        return getClass().getSimpleName();
    }

    public ModuleView<?> getView() {
        // createView() runs at most once per module. If it returns null, it runs again on the next
        // call.
        if (view == null) {
            view = createView();
        }
        return view;
    }

    public void refresh() {
    }

    public void showLaunchPad() {
        // Only sets the flag. Nothing in this class clears it again.
        setShowStartPage(true);
    }

    public void saveState() {
    }

    public void loadState() {
    }

    /**
     * Keeps the view, which opening the module again shows: the modules' shared views (such as
     * the customer search and session views) stay attached to it.
     */
    public void close() {
        setDirty(false);
    }

    private final ObservableList<Node> floatingElements = FXCollections.observableArrayList();

    /**
     * Nodes (such as action buttons) that float above the module's view.
     */
    public final ObservableList<Node> getFloatingElements() {
        return floatingElements;
    }

    /**
     * Null until setShell is called.
     */
    private final ObjectProperty<S> shell = new SimpleObjectProperty<>(this, "shell");

    public final ObjectProperty<S> shellProperty() {
        return shell;
    }

    public final S getShell() {
        return shell.get();
    }

    public final void setShell(S shell) {
        this.shell.set(shell);
    }

    private final StringProperty screen = new SimpleStringProperty(this, "screen");

    public final StringProperty screenProperty() {
        return screen;
    }

    public final String getScreen() {
        return screen.get();
    }

    public final void setScreen(String screen) {
        this.screen.set(screen);
    }

    /**
     * Starts true, so a new module shows its start page until a caller sets this to false.
     */
    private final BooleanProperty showStartPage = new SimpleBooleanProperty(this, "showStartPage", true);

    public final BooleanProperty showStartPageProperty() {
        return showStartPage;
    }

    public final boolean isShowStartPage() {
        return showStartPage.get();
    }

    public final void setShowStartPage(boolean show) {
        showStartPage.set(show);
    }

    private final BooleanProperty ready = new SimpleBooleanProperty(this, "ready", true);

    public final BooleanProperty readyProperty() {
        return ready;
    }

    public final void setReady(boolean ready) {
        this.ready.set(ready);
    }

    private final BooleanProperty dirty = new SimpleBooleanProperty(this, "dirty");

    public final BooleanProperty dirtyProperty() {
        return dirty;
    }

    public final boolean isDirty() {
        return dirty.get();
    }

    public final void setDirty(boolean dirty) {
        this.dirty.set(dirty);
    }
}
