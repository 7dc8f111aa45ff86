package uk.co.pelmedor.desktop.crmshell.util;

import javafx.application.Platform;

/**
 * Helpers for code that may run off the JavaFX thread.
 */
public final class SkinUtil {

    private SkinUtil() {
    }

    /**
     * Runs the runnable now when called on the FX thread, otherwise later on it.
     */
    public static void runInFXThread(Runnable runnable) {
        // On the FX thread the runnable has finished on return; otherwise it has not run yet.
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }
}
