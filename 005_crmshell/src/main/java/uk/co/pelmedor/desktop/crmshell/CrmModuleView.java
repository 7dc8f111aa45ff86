/*
 * Keeps a module view informed of changes to the module's screen, its start-page flag and the
 * shell's selected module, calling updateActiveView with a text reason each time. Refresh only
 * touches the start page, and only while it is showing.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;

import uk.co.pelmedor.desktop.shell.ModuleView;

public abstract class CrmModuleView<T extends CrmModule<?>> extends ModuleView<T> {

    /**
     * Each listener is held strongly in a field and registered only through its weak wrapper. The
     * module and shell properties therefore do not keep this view alive, while the view's own
     * fields keep the listeners from being collected.
     */
    private final InvalidationListener screenListener = it -> updateActiveView("screen changed to " + getModule().getScreen());
    private final WeakInvalidationListener weakScreenListener = new WeakInvalidationListener(screenListener);
    private final InvalidationListener showStartPageListener = it -> updateActiveView("show start page changed to " + getModule().isShowStartPage());
    private final WeakInvalidationListener weakShowStartPageListener = new WeakInvalidationListener(showStartPageListener);
    /**
     * Reacts only when this view's module becomes the selected one; switches to other modules are
     * ignored.
     */
    private final InvalidationListener selectedModuleListener = it -> {
        if (getModule().getShell().getSelectedModule() == getModule()) {
            updateActiveView("selected module changed to " + getModule().getShell().getSelectedModule());
        }
    };
    private final WeakInvalidationListener weakSelectedModuleListener = new WeakInvalidationListener(selectedModuleListener);

    protected CrmModuleView(T module) {
        super(module);

        module.screenProperty().addListener(weakScreenListener);
        module.showStartPageProperty().addListener(weakShowStartPageListener);
        module.getShell().selectedModuleProperty().addListener(weakSelectedModuleListener);
    }

    @Override
    public void refresh() {
        if (getModule().isShowStartPage()) {
            refreshStartPage();
        }
    }

    protected void refreshStartPage() {
    }

    /**
     * Does nothing here; it receives a short text naming the change that triggered it.
     */
    protected void updateActiveView(String reason) {
    }

    public boolean isShowStartPage() {
        return getModule().isShowStartPage();
    }
}
