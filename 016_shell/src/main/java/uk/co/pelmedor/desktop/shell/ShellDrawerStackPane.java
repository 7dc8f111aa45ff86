package uk.co.pelmedor.desktop.shell;

import com.dlsc.gemsfx.DrawerStackPane;

import javafx.beans.DefaultProperty;
import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Orientation;
import javafx.util.Duration;

import uk.co.pelmedor.desktop.shell.util.UIUtil;

@DefaultProperty("children")
public class ShellDrawerStackPane extends DrawerStackPane {

    /**
     * A horizontal content bias makes the parent settle width before height.
     */
    @Override
    public Orientation getContentBias() {
        return Orientation.HORIZONTAL;
    }

    private final ObjectProperty<Shell> shell = new SimpleObjectProperty<>(this, "shell");

    public ShellDrawerStackPane(Shell shell) {

        setShell(shell);

        setAnimationDuration(Duration.millis(150));

        autoHideProperty().bind(shell.autoHideDrawerProperty());
        fadeInOutProperty().bind(shell.fadeInOutProperty());

        // subscribe runs loadState at once and again on every key change, so the stored height
        // follows the current key.
        preferencesKeyProperty().subscribe(this::loadState);
        // Each height change of a showing drawer is stored in the configuration unless it comes from
        // loadState; the heights of the closing animation, down to 0, are not.
        drawerHeightProperty().addListener(it -> saveState());
        drawerContentProperty().addListener((InvalidationListener) it -> {
            var drawerContent = getDrawerContent();
            if (drawerContent != null) {
                // Focus is delegated only while there is drawer content; clearing it leaves focus
                // as it was.
                UIUtil.delegateFocus(this, getDrawerContent());
            }
        });
    }

    public Shell getShell() {
        return shell.get();
    }

    public ObjectProperty<Shell> shellProperty() {
        return shell;
    }

    public void setShell(Shell shell) {
        this.shell.set(shell);
    }

    // set while the stored height is applied, so that it is not written back
    private boolean loadingState;

    private void saveState() {
        if (loadingState || !isShowDrawer()) {
            return;
        }

        // Like loadState, this does nothing without a configuration.
        var configuration = getShell().getConfiguration();
        if (configuration != null) {
            configuration.setProperty(createPropertyKey(), getDrawerHeight());
        }
    }

    public void loadState() {
        loadingState = true;
        try {
            var configuration = getShell().getConfiguration();
            if (configuration != null) {
                // With no stored value the drawer takes 0.9 as its height.
                setDrawerHeight(configuration.getDouble(createPropertyKey(), 0.9));
            }
        } finally {
            loadingState = false;
        }
    }

    private String createPropertyKey() {
        return "drawer-panes." + getPreferencesKey() + "[@height]";
    }
}
