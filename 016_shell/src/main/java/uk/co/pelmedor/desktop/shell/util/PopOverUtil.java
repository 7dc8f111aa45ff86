package uk.co.pelmedor.desktop.shell.util;

import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.stage.Screen;

import org.controlsfx.control.PopOver.ArrowLocation;

public final class PopOverUtil {

    private PopOverUtil() {
    }

    /**
     * Places the arrow so that the popover opens towards the larger free part of the screen
     * around the owner: below or above it, to its right or left.
     */
    public static ArrowLocation getArrowLocation(Node owner) {
        // Null while the owner is not shown in a window; TOP_LEFT is then the fallback.
        Bounds bounds = owner.localToScreen(owner.getBoundsInLocal());
        if (bounds == null) {
            return ArrowLocation.TOP_LEFT;
        }
        // Screen of the owner, the primary one if none contains it; visual bounds leave out task
        // bars.
        Rectangle2D screen = Screen.getScreensForRectangle(bounds.getMinX(), bounds.getMinY(), bounds.getWidth(), bounds.getHeight())
                .stream().findFirst().orElse(Screen.getPrimary()).getVisualBounds();
        // Screen y grows downwards. Example: visual height 1080, owner centre at y 300 is above
        // 540, so the popover opens below with its arrow on top.
        boolean below = bounds.getCenterY() < screen.getMinY() + screen.getHeight() / 2;
        boolean right = bounds.getCenterX() < screen.getMinX() + screen.getWidth() / 2;
        if (below) {
            return right ? ArrowLocation.TOP_LEFT : ArrowLocation.TOP_RIGHT;
        }
        return right ? ArrowLocation.BOTTOM_LEFT : ArrowLocation.BOTTOM_RIGHT;
    }
}
