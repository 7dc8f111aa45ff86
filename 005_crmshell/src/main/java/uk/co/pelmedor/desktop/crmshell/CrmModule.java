/*
 * An abstract shell module that stays not ready until postLogin runs. It keeps two properties
 * exclusive: a non-blank screen hides the start page, and showing the start page clears the
 * screen.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.util.concurrent.CompletableFuture;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.desktop.shell.ShellModule;

public abstract class CrmModule<SELF extends CrmModule<?>> extends ShellModule<CrmShell, SELF> {

    public CrmModule(String name) {
        this(name, name);
    }

    public CrmModule(String name, String shortName) {
        super(name, shortName);
        setReady(false);

        screenProperty().addListener(it -> {
            if (StringUtils.isNotBlank(getScreen())) {
                setShowStartPage(false);
            }
        });

        // Clearing the screen fires the screen listener again, but a null screen counts as blank,
        // so the two listeners stop there.
        showStartPageProperty().addListener(it -> {
            if (isShowStartPage()) {
                setScreen(null);
            }
        });
    }

    /**
     * Holding the listener in a field keeps the weak wrapper working while the module lives,
     * without observed objects keeping the module alive.
     */
    protected final InvalidationListener saveConfigurationListener = it -> saveState();
    protected final WeakInvalidationListener weakSaveConfigurationListener = new WeakInvalidationListener(saveConfigurationListener);

    public void refresh() {
        getView().refresh();
    }

    public CompletableFuture<Void> postLogin() {
        setReady(true);
        return CompletableFuture.completedFuture(null);
    }
}
