package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.kordamp.ikonli.Ikon;

/**
 * One page of a {@link Session}: a title and icon for its button, visibility, the loading state
 * that the session drives, and the scroll position to restore when the page is shown again.
 * Subclasses load their data in {@link #loadData(Object)}.
 *
 * @param <T> the type of the session's model object
 */
public class SessionPage<T> {

    /**
     * Filled in by injection rather than the constructor; execute relies on it being set.
     */
    @Inject
    private CrmShell shell;

    private final String title;
    private Ikon icon;
    /**
     * Only changed through setLoaded; loadData does not set it, so whoever loads the page must
     * mark it.
     */
    private boolean loaded;
    /**
     * Vertical scroll offset kept while the page is hidden so it can be restored; starts at 0, the
     * top.
     */
    private double scrollYLocation;

    private final BooleanProperty visible = new SimpleBooleanProperty(this, "visible");
    private final BooleanProperty loading = new SimpleBooleanProperty(this, "loading");

    public SessionPage(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Ikon getIcon() {
        return icon;
    }

    public void setIcon(Ikon icon) {
        this.icon = icon;
    }

    /**
     * Loads the page's data for the given model object; pages without data of their own do nothing.
     */
    public void loadData(T modelObject) {
    }

    protected void execute(ServiceInvocation<?> invocation) {
        shell.execute(invocation);
    }

    public BooleanProperty visibleProperty() {
        return visible;
    }

    public boolean isVisible() {
        return visible.get();
    }

    public void setVisible(boolean visible) {
        this.visible.set(visible);
    }

    /**
     * Show and hide only flip the visible property.
     */
    public void show() {
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }

    public void setLoading(boolean loading) {
        this.loading.set(loading);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public double getScrollYLocation() {
        return scrollYLocation;
    }

    public void setScrollYLocation(double scrollYLocation) {
        this.scrollYLocation = scrollYLocation;
    }
}
