/*
 * Holds one model object together with the pages that present it, and loads each page's data
 * lazily. Listeners on the pages' visibility keep visiblePages in step with pages. Changes to
 * selected, currentPage or modelObject call loadDataForCurrentPage, which loads a page only if it
 * is not yet loaded and only when the session is selected and has a model object. refresh clears
 * the loaded flags and the dirty flag before calling the reloadData hook, and asks for
 * confirmation first when the session is dirty. Saving runs a service call through the shell and,
 * on success, stores the returned object and publishes it on the info bus.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.retrofitfx.ServiceInvocation;

import de.sandec.jmemorybuddy.JMemoryBuddyLive;

import jakarta.inject.Inject;

import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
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
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

/**
 * Abstract base class for sessions.
 * A session takes a modelObject that is being presented as well as providing access to the ui that is used for the presentation.
 * This base class provides a basic mechanism to create the user interface for pages that do not have an explicit UI yet.
 * A page is represented by an implementation of {@link SessionPage}
 *
 * @param <SELF> the type of the implementing subclass
 */
public abstract class Session<T, SELF extends Session> {

    @Inject
    protected CrmShell shell;

    @Inject
    protected InfoBus infoBus;

    /**
     * Rebuilds visiblePages as the visible subset of pages, in page order. The strong reference
     * held in this field keeps the weak wrapper below alive as long as the session lives.
     */
    final InvalidationListener pageVisibilityListener = it -> getVisiblePages().setAll(getPages().stream().filter(p -> p.isVisible()).collect(Collectors.toList()));
    final WeakInvalidationListener weakVisibilityListener = new WeakInvalidationListener(pageVisibilityListener);

    protected Session() {
        // A page added to the list gets the shared visibility listener and a removed page loses
        // it; pages themselves hold it only weakly.
        pages.addListener((ListChangeListener<? super SessionPage>) change -> {
            while (change.next()) {
                if (change.wasAdded()) {
                    change.getAddedSubList().forEach(page -> page.visibleProperty().addListener(weakVisibilityListener));
                } else if (change.wasRemoved()) {
                    change.getRemoved().forEach(page -> page.visibleProperty().removeListener(weakVisibilityListener));
                }
            }
            // Recomputes once per list change, after all sub-changes, so additions and removals
            // show up in visiblePages even when no visibility changed.
            pageVisibilityListener.invalidated(pages);
        });

        // Handles changes to the current page or the model object, but loads only while the
        // session is selected.
        InvalidationListener loadingListener = it -> {
            if (isSelected()) {
                loadDataForCurrentPage();
            }
        };

        // Selecting the session loads the current page if it has not been loaded yet. Deselecting
        // it does nothing.
        selectedProperty().addListener(it -> {
            if (isSelected() && getCurrentPage() != null && ! getCurrentPage().isLoaded()) {
                loadDataForCurrentPage();
            }
        });
        currentPage.addListener(loadingListener);
        modelObject.addListener(loadingListener);

        // Registers this session with the live memory tracker as an object expected to become
        // collectable.
        JMemoryBuddyLive.markCollectable("session object of type " + getClass().getSimpleName(), this);
    }

    ///////////////////////////////////////////////////////////////////////////
    //  id
    ///////////////////////////////////////////////////////////////////////////

    private final StringProperty id = new SimpleStringProperty(this, "id");

    public String getId() {
        return id.get();
    }

    public StringProperty idProperty() {
        return id;
    }

    public void setId(String id) {
        this.id.set(id);
    }

    ///////////////////////////////////////////////////////////////////////////
    //  modelObject
    ///////////////////////////////////////////////////////////////////////////

    private void loadDataForCurrentPage() {
        SessionPage page = getCurrentPage();
        // Skips a page that is already loaded, so repeated triggers do not reload it. Without a
        // model object nothing is loaded.
        if (page != null && getModelObject() != null && ! page.isLoaded()) {
            page.setLoading(true);
            try {
                page.loadData(getModelObject());
                // Set only when loadData returns normally, so a page whose load throws stays
                // unloaded and is retried on the next trigger; the finally block still clears
                // loading.
                page.setLoaded(true);
            } finally {
                page.setLoading(false);
            }
        }
    }

    private final ObjectProperty<T> modelObject = new SimpleObjectProperty<>(this, "modelObject");

    public T getModelObject() {
        return modelObject.get();
    }

    public ObjectProperty<T> modelObjectProperty() {
        return modelObject;
    }

    public void setModelObject(T modelObject) {
        this.modelObject.set(modelObject);
    }

    public void refresh() {
        // Every page is marked unloaded only once the refresh goes ahead.
        if (isDirty()) {
            shell.showConfirmation("Refresh", "The data in this view has not been saved, yet. Are you sure you want to refresh it?")
                 .onClose(buttonType -> {
                     // Only YES or OK go ahead. Any other answer leaves the loaded flags and the
                     // dirty flag as they were.
                     if (buttonType == ButtonType.YES || buttonType == ButtonType.OK) {
                         getPages().forEach(page -> page.setLoaded(false));
                         setDirty(false);
                         // With the default no-op reloadData, pages marked unloaded reload only
                         // when selection, the current page or the model object next changes.
                         reloadData();
                     }
                 });
        } else {
            getPages().forEach(page -> page.setLoaded(false));
            setDirty(false);
            reloadData();
        }
    }

    protected void reloadData() {
    }

    public void save() {
        // Saves with a callback that does nothing.
        save(updatedModelObject -> {});
    }

    public abstract void save(Consumer<T> onSaved);

    protected final void save(ServiceInvocation.ServiceSupplier<T> serviceSupplier, Consumer<T> onSuccess) {
        // Kept as the previous value so the info bus receives both the new and the old object.
        T modelObject = getModelObject();
        shell.execute(ServiceInvocation.create("Saving " + getTitle() + " ...", serviceSupplier)
                                       .onStart(title -> {
                                           setSaving(true);
                                           shell.setBlocking(true);
                                       })
                                       .onSuccess(updatedModelObject -> {
                                           // Marks clean before setModelObject. The current page
                                           // stays loaded, so the resulting change does not reload
                                           // it.
                                           markClean("model object '" + getTitle() + "' was saved");
                                           setModelObject(updatedModelObject);
                                           infoBus.updated(updatedModelObject, modelObject);
                                           onSuccess.accept(updatedModelObject);
                                       })
                                       .onException((title, ex) -> LoggingDomain.SESSION.error("something went wrong when trying to save, forcing reload of model object", ex))
                                       .onFailure((title, message) -> LoggingDomain.SESSION.error("something went wrong when trying to save, forcing reload of model object, message = " + message))
                                       .onFinally(() -> {
                                           setSaving(false);
                                           shell.setBlocking(false);
                                       }));
    }

    public String getTitle() {
        // hashCode follows the model object, so this default title changes whenever the model
        // object changes.
        return "Session " + hashCode();
    }

    ///////////////////////////////////////////////////////////////////////////
    //  saving
    ///////////////////////////////////////////////////////////////////////////

    private final BooleanProperty saving = new SimpleBooleanProperty(this, "saving");

    public boolean isSaving() {
        return saving.get();
    }

    public BooleanProperty savingProperty() {
        return saving;
    }

    public void setSaving(boolean saving) {
        this.saving.set(saving);
    }

    ///////////////////////////////////////////////////////////////////////////
    //  dirty
    ///////////////////////////////////////////////////////////////////////////

    private final BooleanProperty dirty = new SimpleBooleanProperty(this, "dirty");

    public boolean isDirty() {
        return dirty.get();
    }

    public void setDirty(boolean dirty) {
        this.dirty.set(dirty);
    }

    public BooleanProperty dirtyProperty() {
        return dirty;
    }

    public final void markDirty(String reason) {
        LoggingDomain.SESSION.debug("marking session dirty, reason = " + reason + ", class = " + getClass().getSimpleName());
        setDirty(true);
    }

    public final void markClean(String reason) {
        // Returns early when already clean, so nothing is logged and no change is fired.
        if (! isDirty()) {
            return;
        }
        LoggingDomain.SESSION.debug("marking session clean, reason = " + reason + ", class = " + getClass().getSimpleName());
        setDirty(false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Sessions are equal only when they are of the same concrete class and their model objects
        // are equal; two sessions of one class that both have no model object are equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Session that = (Session)o;
        return new EqualsBuilder()
                .append(getModelObject(), that.getModelObject())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // With a null model object this gives 17 × 37 = 629. The value changes whenever
        // setModelObject is called.
        return new HashCodeBuilder(17, 37)
                .append(getModelObject())
                .toHashCode();
    }

    ///////////////////////////////////////////////////////////////////////////
    //  pages
    ///////////////////////////////////////////////////////////////////////////

    private final ObservableList<SessionPage> pages = FXCollections.observableArrayList();

    public ObservableList<SessionPage> getPages() {
        return pages;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  visiblePages
    ///////////////////////////////////////////////////////////////////////////

    private final ObservableList<SessionPage> visiblePages = FXCollections.observableArrayList();

    public ObservableList<SessionPage> getVisiblePages() {
        return visiblePages;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  currentPage
    ///////////////////////////////////////////////////////////////////////////

    private final ReadOnlyObjectWrapper<SessionPage> currentPage = new ReadOnlyObjectWrapper<>(this, "currentPage");

    public ReadOnlyObjectProperty<SessionPage> currentPageProperty() {
        return currentPage.getReadOnlyProperty();
    }

    public SessionPage getCurrentPage() {
        return currentPage.get();
    }

    ///////////////////////////////////////////////////////////////////////////
    //  navigation
    ///////////////////////////////////////////////////////////////////////////

    public void showPage(SessionPage page) {
        // Sets the current page before making it visible, so loading, if selected, happens first
        // and the visibility recompute after.
        if (pages.contains(page)) {
            currentPage.set(page);
            page.setVisible(true);
        } else {
            throw new IllegalArgumentException("page is not part of this session");
        }
    }

    public void showStartPage() {
        // getFirst throws NoSuchElementException when the session has no pages.
        showPage(getPages().getFirst());
    }

    public SessionPage getStartPage() {
        return getPages().getFirst();
    }

    ///////////////////////////////////////////////////////////////////////////
    //  ui
    ///////////////////////////////////////////////////////////////////////////

    private static Label missingUILabel;

    /**
     * Creates an in-place UI for the given page.
     *
     * The default implementation returns a shared label stating that the UI
     * for the page has not been implemented.
     */
    protected Node createUI(SessionPage page, ObjectProperty<SELF> selectedSession) {
        // The label is created once and shared by all sessions; each call overwrites its text with
        // the latest page title.
        if (missingUILabel == null) {
            missingUILabel = new Label();
            missingUILabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
            missingUILabel.setAlignment(Pos.CENTER);
        }

        missingUILabel.setText("The UI for the page " + page.getTitle() + " has not been implemented, yet.");
        return missingUILabel;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  audits
    ///////////////////////////////////////////////////////////////////////////

    private final ListProperty<AuditLogView.AuditEntry> auditEntries = new SimpleListProperty<>(this, "items", FXCollections.observableArrayList());

    public ObservableList<AuditLogView.AuditEntry> getAuditEntries() {
        return auditEntries.get();
    }

    public ListProperty<AuditLogView.AuditEntry> auditEntriesProperty() {
        return auditEntries;
    }

    public void setAuditEntries(ObservableList<AuditLogView.AuditEntry> auditEntries) {
        this.auditEntries.set(auditEntries);
    }

    ///////////////////////////////////////////////////////////////////////////
    //  selected
    ///////////////////////////////////////////////////////////////////////////

    private final BooleanProperty selected = new SimpleBooleanProperty(this, "selected", false);

    public boolean isSelected() {
        return selected.get();
    }

    public BooleanProperty selectedProperty() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }
}
