/*
 * Info center whose groups mirror the shell's notification groups. It opens when the mouse moves
 * into the pane's top-right corner.
 */
package uk.co.pelmedor.desktop.shell;

import com.dlsc.gemsfx.infocenter.InfoCenterPane;
import com.dlsc.gemsfx.infocenter.InfoCenterView;

import javafx.beans.binding.Bindings;
import javafx.scene.input.MouseEvent;

public class ShellInfoCenterPane extends InfoCenterPane {

    public ShellInfoCenterPane(Shell shell) {

        InfoCenterView infoCenterView = getInfoCenterView();
        infoCenterView.setTransparent(true);

        // bindContent copies the shell's list into the view and keeps it in sync as that list
        // changes.
        Bindings.bindContent(infoCenterView.getGroups(), shell.getNotificationGroups());

        // moving the mouse into the top right corner shows the info center
        addEventFilter(MouseEvent.MOUSE_MOVED, evt -> {
            // With width 800, a move to x 795, y 5 passes both checks and opens the center.
            // Nothing here ever hides it.
            if (evt.getX() > getWidth() - 10) {
                if (evt.getY() < 10) {
                    setShowInfoCenter(true);
                }
            }
        });
    }
}
