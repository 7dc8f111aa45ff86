/*
 * Shared base for date-control skins that opens a calendar popover beside a given node and writes
 * the picked date back to the control's value. Subclasses call showPopOver from their own event
 * handlers. The popOver field keeps the last popover, so a call while it is still showing does
 * nothing. Otherwise each call builds a fresh calendar view, preselected with the control's value
 * or with today when that value is null. It then picks the popover's side from the free space
 * around the owner on its screen.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import com.dlsc.gemsfx.CalendarView;

import java.time.LocalDate;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.SkinBase;
import javafx.stage.Screen;

import org.controlsfx.control.PopOver;

import uk.co.pelmedor.desktop.crmshell.CrmCalendarView;
import uk.co.pelmedor.desktop.crmshell.CrmDateControl;

public class CrmDateControlSkinBase<T extends CrmDateControl> extends SkinBase<T> {

    private PopOver popOver;

    protected CrmDateControlSkinBase(T control) {
        super(control);
    }

    protected void showPopOver(Node owner) {
        if (popOver != null) {
            if (popOver.isShowing()) {
                return;
            }
        }

        CrmCalendarView monthView = new CrmCalendarView();

        // Owner bounds are converted to screen coordinates so they can be compared with the
        // screen's visual bounds.
        Bounds bounds = owner.localToScreen(owner.getLayoutBounds());
        List<Screen> screens = Screen.getScreensForRectangle(
                new Rectangle2D(bounds.getMinX(), bounds.getMinY(), bounds.getWidth(), bounds.getHeight()));

        Screen screen = screens.getFirst();
        // Space on each side is measured from the screen's visual bounds.
        double spaceAbove = bounds.getMinY() - screen.getVisualBounds().getMinY();
        double spaceBelow = screen.getVisualBounds().getMaxY() - bounds.getMaxY();
        double spaceLeft = bounds.getMinX() - screen.getVisualBounds().getMinX();
        double spaceRight = screen.getVisualBounds().getMaxX() - bounds.getMaxX();

        popOver = new PopOver();
        popOver.setCornerRadius(0);
        // With a zero arrow size no arrow is drawn, yet the arrow location still decides which
        // side of the owner the popover opens on.
        popOver.setArrowSize(0);
        popOver.setContentNode(monthView);
        popOver.setDetachable(false);

        PopOver.ArrowLocation arrowLocation;

        // open the popover towards the side of the screen with the most room
        if (spaceBelow >= spaceAbove) {
            if (spaceRight >= spaceLeft) {
                arrowLocation = PopOver.ArrowLocation.TOP_LEFT;
            } else {
                arrowLocation = PopOver.ArrowLocation.TOP_RIGHT;
            }
        } else {
            if (spaceRight >= spaceLeft) {
                arrowLocation = PopOver.ArrowLocation.BOTTOM_LEFT;
            } else {
                arrowLocation = PopOver.ArrowLocation.BOTTOM_RIGHT;
            }
        }

        popOver.setArrowLocation(arrowLocation);

        LocalDate date = getSkinnable().getValue();

        if (date == null) {
            date = LocalDate.now();
        }

        monthView.setToday(LocalDate.now());
        monthView.setShowToday(true);
        monthView.getSelectionModel().setSelectedDate(date);
        monthView.getSelectionModel().setSelectionMode(CalendarView.SelectionModel.SelectionMode.SINGLE_DATE);

        // Any change to the selected date closes the popover and copies the date into the control.
        monthView.getSelectionModel().selectedDateProperty().addListener((InvalidationListener) observable -> {
            popOver.hide();

            if (monthView.getSelectionModel().getSelectedDates() != null) {
                LocalDate d = monthView.getSelectionModel().getSelectedDate();
                getSkinnable().setValue(d);
            } else {
                getSkinnable().setValue(LocalDate.now());
            }
        });


        // An offset of zero places the popover directly against the owner.
        popOver.show(owner, 0);
    }
}
