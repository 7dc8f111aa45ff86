/*
 * Side pane whose left and right nodes are the shell's trays, shown by pinning whichever tray the
 * shell marks as shown. It uses a zero trigger distance, no delay and a short animation.
 */
package uk.co.pelmedor.desktop.shell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Side;
import javafx.util.Duration;

import org.controlsfx.control.HiddenSidesPane;

public class ShellHiddenSidesPane extends HiddenSidesPane {

    public ShellHiddenSidesPane(Shell shell) {

        setTriggerDistance(0);
        setAnimationDelay(Duration.ZERO);
        setAnimationDuration(Duration.millis(100));

        leftProperty().bind(shell.leftTrayProperty());
        rightProperty().bind(shell.rightTrayProperty());

        // Left wins when both trays are shown. For example, if both flags are true the result is
        // LEFT; if neither is true it is null and no side is pinned.
        pinnedSideProperty().bind(
                Bindings.createObjectBinding(() -> {
                    if (shell.isShowLeftTray()) {
                        return Side.LEFT;
                    } else if (shell.isShowRightTray()) {
                        return Side.RIGHT;
                    } else {
                        return null;
                    }
                }, shell.showLeftTrayProperty(), shell.showRightTrayProperty()));
    }
}
