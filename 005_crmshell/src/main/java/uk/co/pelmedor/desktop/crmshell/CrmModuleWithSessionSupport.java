/*
 * Manages a module's list of open sessions and the one selected, tying the selection to the start
 * page, to a module-wide dirty flag and to the shell's XML configuration. Listeners set up in the
 * constructor keep these in step: an empty selection shows the start page, showing the start page
 * clears the selection, and an empty list shows it. Each session's pages and dirty flag are
 * watched while the session is in the list. saveState writes each session's id, class, current
 * page and visible pages. loadState reads them back through getRestoreSessionSupplier on a virtual
 * thread and applies the result on the FX thread.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ButtonType;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.lang3.StringUtils;

public abstract class CrmModuleWithSessionSupport<T extends Session<?,?>, SELF extends CrmModuleWithSessionSupport<?,?>> extends CrmModule<SELF> {

    /**
     * Held in a field so that the weak wrapper added to each session's dirty property keeps
     * working as long as this module exists.
     */
    private final InvalidationListener dirtySessionListener = it -> updateDirtyFlag();
    private final WeakInvalidationListener weakDirtySessionListener = new WeakInvalidationListener(dirtySessionListener);

    /**
     * This flag is set to true while we are loading the user's module state from its configuration.
     * This prevents configuration updates back onto the configuration.
     */
    protected boolean loadingState;

    private final ObservableList<T> sessions = FXCollections.observableArrayList();
    private final ObjectProperty<T> selectedSession = new SimpleObjectProperty<>(this, "selectedSession");

    public CrmModuleWithSessionSupport(String name) {
        this(name, name);
    }

    public CrmModuleWithSessionSupport(String name, String shortName) {
        super(name, shortName);

        // Showing the start page drops the selection. Together with the selectedSession listener
        // below, this keeps the two in step: selecting a session sets the flag false, and setting
        // the flag true sets the selection to null, which sets the flag true again with no further
        // change.
        showStartPageProperty().addListener(it -> {
            if (isShowStartPage()) {
                setSelectedSession(null);
            }
        });

        selectedSession.addListener((obs, oldSession, newSession) -> {
            setShowStartPage(getSelectedSession() == null);

            if (newSession != null) {
                // this updates the configuration with the session identifier
                // {module}.selected-session[@id]
                getShell().getConfiguration().setProperty(getModuleProperty() + ".selected-session[@id]", newSession.getId());
            } else {
                getShell().getConfiguration().clearProperty(getModuleProperty() + ".selected-session[@id]");
            }

            // Each session's own selected flag follows the module's selection: the old one is
            // cleared before the new one is set.
            if (oldSession != null) {
                oldSession.setSelected(false);
            }
            if (newSession != null) {
                newSession.setSelected(true);
            }
        });

        // Removing the last session, including through close, switches to the start page, which in
        // turn clears the selection.
        sessions.addListener((InvalidationListener) obs -> {
            if (getSessions().isEmpty()) {
                setShowStartPage(true);
            }
        });

        sessions.addListener(saveConfigurationListener);

        sessions.addListener((ListChangeListener<T>) change -> {
            // Rewinds the change so the loop below sees every sub-change from the first.
            change.reset();
            while (change.next()) {
                // Added sessions get the save and dirty listeners; sub-changes that remove without
                // adding have those listeners taken off again.
                if (change.wasAdded()) {
                    change.getAddedSubList().forEach(session -> {
                        session.getVisiblePages().addListener(weakSaveConfigurationListener);
                        session.currentPageProperty().addListener(weakSaveConfigurationListener);

                        session.dirtyProperty().addListener(weakDirtySessionListener);
                    });
                } else if (change.wasRemoved()) {
                    change.getRemoved().forEach(session -> {
                        session.getVisiblePages().removeListener(weakSaveConfigurationListener);
                        session.currentPageProperty().removeListener(weakSaveConfigurationListener);

                        session.dirtyProperty().removeListener(weakDirtySessionListener);
                    });
                }
            }

            // Recomputed after every list change, so adding a dirty session or removing the last
            // dirty one updates the module flag at once.
            updateDirtyFlag();
        });
    }

    /**
     * Looks for an open session by equals on its model object and otherwise calls the supplier. A
     * supplied session is returned without being added to sessions; setSelectedSession adds it
     * when it is selected.
     */
    protected T getOrCreateSession(Object modelObject, Supplier<T> supplier) {
        Optional<T> existingSession = getSessions().stream().filter(session -> session.getModelObject().equals(modelObject)).findAny();
        if (existingSession.isPresent()) {
            return existingSession.get();
        }

        return supplier.get();
    }

    /**
     * The module counts as dirty when any session is dirty; with no sessions it is clean.
     */
    protected void updateDirtyFlag() {
        boolean dirty = false;

        for (T session : getSessions()) {
            if (session.isDirty()) {
                dirty = true;
            }
        }

        setDirty(dirty);
    }

    @Override
    public void saveState() {
        // While loadState applies restored sessions, the list and the selection change. Returning
        // here keeps those changes from being written back over the configuration that is being
        // read.
        if (loadingState) {
            return;
        }

        XMLConfiguration configuration = getShell().getConfiguration();
        String moduleProperty = getModuleProperty();

        // Clearing the whole sessions subtree first removes entries for sessions closed since the
        // last save, so the indices written below start at 0 and match the current list order.
        configuration.clearTree(moduleProperty + ".sessions");
        // configuration root / modules / module with id X / sessions
        //                                                  session(0) [id=42134145, class=StudentSession]
        //                                                      selected-page = Student Details
        //                                                      visible-pages
        //                                                          page(0) = Session Details
        //                                                          page(1) = Other Page
        for (int i = 0; i < getSessions().size(); i++) {
            T session = getSessions().get(i);
            String sessionProperty = moduleProperty + ".sessions.session(" + i + ")";
            configuration.setProperty(sessionProperty + "[@id]", session.getId());
            configuration.setProperty(sessionProperty + "[@class]", session.getClass().getSimpleName());

            List<SessionPage> visiblePages = session.getVisiblePages();
            SessionPage currentPage = session.getCurrentPage();
            // A session without a current page gets no selected-page entry, and restoring it then
            // opens no page by title.
            if (currentPage != null) {
                configuration.setProperty(sessionProperty + ".selected-page", currentPage.getTitle());
            }

            for (int j = 0; j < visiblePages.size(); j++) {
                SessionPage<?> page = visiblePages.get(j);
                configuration.setProperty(sessionProperty + ".visible-pages.page(" + j + ")", page.getTitle());
            }
        }
    }

    /**
     * The id and class lists are read on the calling thread, and restoring runs on a virtual
     * thread. Only the list swap and the selection go through Platform.runLater onto the FX
     * thread, where the status text is cleared in both outcomes.
     */
    public void loadState() {
        getShell().setStatusText("Restoring data from last session ...");

        Configuration configuration = getShell().getConfiguration();
        String moduleProperty = getModuleProperty();

        List<String> idList = configuration.getList(String.class, moduleProperty + ".sessions.session[@id]", new ArrayList<>());
        List<String> classList = configuration.getList(String.class, moduleProperty + ".sessions.session[@class]", new ArrayList<>());

        Thread.ofVirtual().start(() -> {
            List<T> restoredSessions = restoreSessions(configuration, idList, classList);

            // When nothing is restored, the sessions already open are left as they are.
            if (!restoredSessions.isEmpty()) {
                Platform.runLater(() -> {
                    // The flag stays set through setAll and the selection so that saveState
                    // ignores them; finally clears it even if restoring the selection throws.
                    loadingState = true;
                    try {
                        getShell().setStatusText("");
                        getSessions().setAll(restoredSessions);

                        // The selected id lives outside the sessions subtree, so clearTree in
                        // saveState does not remove it. An id that matches no restored session
                        // leaves the selection unchanged.
                        String selectedSessionId = configuration.getString(moduleProperty + ".selected-session[@id]");
                        sessions.stream().filter(s -> s.getId().equals(selectedSessionId)).findAny().ifPresent(this::setSelectedSession);
                    } finally {
                        loadingState = false;
                    }
                });
            } else {
                Platform.runLater(() -> getShell().setStatusText(""));
            }
        });
    }

    protected final boolean isLoadingState() {
        return loadingState;
    }

    /**
     * Pairs ids and classNames by position, so classNames needs at least as many entries as ids. A
     * null from the supplier skips that entry, while the subset is still read at index i, so later
     * sessions keep their own pages. The default supplier returns null every time, which gives an
     * empty result.
     */
    private List<T> restoreSessions(Configuration configuration, List<String> ids, List<String> classNames) {
        List<T> restoredSessions = new ArrayList<>();

        BiFunction<String,String,T> sessionSupplier = getRestoreSessionSupplier();
        if (sessionSupplier != null) {
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i);
                String clazz = classNames.get(i);

                T session = sessionSupplier.apply(id, clazz);
                if (session != null) {
                    Configuration subset = configuration.subset(getModuleProperty() + ".sessions.session(" + i + ")");
                    String selectedPageTitle = subset.getString("selected-page");

                    List<String> pagesList = subset.getList(String.class, "visible-pages.page", new ArrayList<>());
                    pagesList.forEach(title -> {
                        findPageByTitle(session, title).ifPresent(page -> {
                            // The selected page is kept out of this loop and opened afterwards
                            // through showPage. For example, with visible pages Details and Notes
                            // and Notes selected, Details is added here and Notes goes to
                            // showPage. Titles that match no page are dropped.
                            if (!page.getTitle().equals(selectedPageTitle)) {
                                page.setVisible(true);
                                session.getVisiblePages().add(page);
                            }
                        });
                    });

                    if (StringUtils.isNotBlank(selectedPageTitle)) {
                        findPageByTitle(session, selectedPageTitle).ifPresent(session::showPage);
                    }

                    restoredSessions.add(session);
                }
            }
        }

        return restoredSessions;
    }

    private Optional<SessionPage> findPageByTitle(T session, String title) {
        return session.getPages().stream().filter(page -> page.getTitle().equals(title)).findAny();
    }

    protected BiFunction<String, String, T> getRestoreSessionSupplier() {
        // sub classes should restore the session with the given id
        // the class name is passed in as well in case we are working with multiple sub classes
        return (id, clazz) -> null;
    }

    protected final String getModuleProperty() {
        // configuration root / modules / module with id X
        return "modules." + getModuleId();
    }

    @Override
    public void close() {
        super.close();

        // Clearing the list after super.close fires the list listeners. These detach the
        // per-session listeners, reset the dirty flag to false and show the start page, which
        // clears the selection.
        getSessions().clear();
    }

    @Override
    public void refresh() {
        // Refreshes the selected session, if any, before the view.
        T selectedSession = getSelectedSession();
        if (selectedSession != null) {
            selectedSession.refresh();
        }
        getView().refresh();
    }

    public ObservableList<T> getSessions() {
        return sessions;
    }

    public T getSelectedSession() {
        return selectedSession.get();
    }

    public ObjectProperty<T> selectedSessionProperty() {
        return selectedSession;
    }

    /**
     * A session not yet in the list is appended before it is selected, so selecting a new session
     * also opens it.
     */
    public void setSelectedSession(T session) {
        if (session != null) {
            int index = sessions.indexOf(session);
            if (index == -1) {
                sessions.add(session);
            }
        }

        selectedSession.set(session);
    }

    /**
     * A dirty session is closed only if the user answers YES or OK in the shell's confirmation;
     * any other answer keeps it open. A clean session closes at once.
     */
    public void close(T session) {
        if (session.isDirty()) {
            CrmShell shell = getShell();
            shell.showConfirmation("Unsaved Changes", "You have **unsaved changes**. Close editor anyways?").onClose(buttonType -> {
                if(buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                    doCloseSession(session);
                }
            });
        } else {
            doCloseSession(session);
        }
    }

    /**
     * Selects the neighbour before the closed session, or the new first one when the first is
     * closed. For example, with sessions A, B and C and B selected, closing B gives index 0 and
     * selects A; closing A instead keeps index 0 and selects B, now first. Closing an unselected
     * session keeps the selection, and closing the last one clears it.
     */
    private void doCloseSession(T session) {
        boolean closingSelectedSession = getSelectedSession() == session;
        int index = getSessions().indexOf(session);
        if (index > 0) {
            index = index - 1;
        }
        getSessions().remove(session);
        if (getSessions().isEmpty()) {
            setSelectedSession(null);
        } else if (closingSelectedSession) {
            setSelectedSession(getSessions().get(index));
        }
    }
}
