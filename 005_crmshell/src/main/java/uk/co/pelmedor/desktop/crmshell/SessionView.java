/*
 * Shows the current page of the active session inside a scroll pane, within a page view bound to
 * the same session property. Changing the session moves weak listeners to the new session's
 * current page and page visibility, closes the shell drawer without animation and refreshes the
 * view. The refresh builds a new page UI only when the session or its current page differs by
 * identity from the last one shown, and restores and then tracks that page's vertical scroll
 * position.
 */
package uk.co.pelmedor.desktop.crmshell;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.shell.controls.PrettyScrollPane;
import uk.co.pelmedor.desktop.shell.controls.ScreenshotToolBar;

@Singleton
public class SessionView<T extends Session<?, T>> extends StackPane {

    private final CrmShell shell;

    private final PrettyScrollPane scrollPane;

    /**
     * Last session and page rendered; updateView compares against these by identity to skip
     * rebuilding when nothing relevant changed.
     */
    private T currentSession;

    private SessionPage currentPage;

    private final ObjectProperty<T> session = new SimpleObjectProperty<>(this, "session");
    private final InvalidationListener updateListener = it -> updateView();
    private final WeakInvalidationListener weakUpdateListener = new WeakInvalidationListener(updateListener);

    @Inject
    public SessionView(CrmShell shell) {
        this.shell = Objects.requireNonNull(shell, "shell can not be null");
        scrollPane = new PrettyScrollPane();
        scrollPane.setShowScrollButtons(true);
        scrollPane.setFitToHeight(true);
        scrollPane.showShadowProperty().bind(shell.showShadowProperty());

        SessionPageView sessionPageView = new SessionPageView(scrollPane);
        sessionPageView.sessionProperty().bind(sessionProperty());
        getChildren().add(sessionPageView);
        getStyleClass().add("session-view");
        session.addListener((observable, oldSession, newSession) -> {
            sessionChanged(oldSession, newSession);
        });
    }

    public T getSession() {
        return session.get();
    }

    public ObjectProperty<T> sessionProperty() {
        return session;
    }

    public void setSession(T session) {
        this.session.set(session);
    }

    /**
     * The drawer closes with tray animation switched off, and the previous animation setting is
     * restored afterwards, so switching sessions hides it instantly without changing the user's
     * setting.
     */
    private void sessionChanged(T oldSession, T newSession) {
        if (oldSession != null) {
            oldSession.currentPageProperty().removeListener(weakUpdateListener);
            oldSession.getPages().forEach(page -> page.visibleProperty().removeListener(weakUpdateListener));
        }
        if (newSession != null) {
            newSession.currentPageProperty().addListener(weakUpdateListener);
            newSession.getPages().forEach(page -> page.visibleProperty().addListener(weakUpdateListener));
        }
        boolean animated = shell.isAnimateTrays();
        shell.setAnimateTrays(false);
        shell.closeDrawer();
        shell.setAnimateTrays(animated);
        updateView();
    }

    /**
     * Page visibility changes also call this, but if the current page is the same object nothing
     * is rebuilt. A different page or session first closes the drawer, then asks the session to
     * create UI for the page.
     */
    private void updateView() {
        T session = getSession();
        if (session != null) {
            if (session != currentSession || session.getCurrentPage() != currentPage) {
                shell.closeDrawer();
                currentSession = session;
                currentPage = session.getCurrentPage();
                if (currentPage != null) {
                    Node ui = session.createUI(currentPage, sessionProperty());
                    if (ui != null) {
                        // Minimum height of USE_PREF_SIZE and zero minimum and preferred width let
                        // the scroll pane's layout decide the width instead of the content's
                        // natural width.
                        if (ui instanceof Region) {
                            ((Region) ui).setMinHeight(Double.NEGATIVE_INFINITY);
                            ((Region) ui).setMinWidth(0);
                            ((Region) ui).setPrefWidth(0);
                        }

                        ScreenshotToolBar screenshotToolBar = new ScreenshotToolBar(shell, ui);
                        VBox wrapper = new VBox(screenshotToolBar, ui);
                        wrapper.getStyleClass().add("screenshot-toolbar-wrapper");
                        VBox.setVgrow(ui, Priority.ALWAYS);

                        scrollPane.setContent(wrapper);
                        // The page's stored scroll offset is applied first, and the listener added
                        // afterwards records each later scroll back onto that page.
                        scrollPane.getVerticalScrollBar().setValue(currentPage.getScrollYLocation());
                        scrollPane.getVerticalScrollBar().valueProperty().addListener(t -> currentPage.setScrollYLocation(scrollPane.getVerticalScrollBar().getValue()));
                    }
                }
            }
        } else {
            // Clearing the remembered session and page makes setting the same session again
            // rebuild its UI.
            currentSession = null;
            currentPage = null;
        }
    }
}
