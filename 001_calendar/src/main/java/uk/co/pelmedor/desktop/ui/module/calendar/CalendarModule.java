/*
 * Defines the calendar module: its view comes from the shell's instance lookup, and the module
 * passes that view's CalendarView on so its toolbar can drive it. It also supplies an icon and one
 * stylesheet, and reports itself implemented only when EnvUtil.isDev() is true.
 */
package uk.co.pelmedor.desktop.ui.module.calendar;

import com.calendarfx.view.CalendarView;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.desktop.crmshell.CrmModuleWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.util.EnvUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class CalendarModule extends CrmModuleWithSessionSupport<Session<?, ?>, CalendarModule> {

    public CalendarModule() {
        super("Calendar", "Calendar");
    }

    @Override
    public CalendarModuleView createView() {
        return getShell().getInstance(CalendarModuleView.class);
    }

    /**
     * Relies on getView() returning the CalendarModuleView built by createView; any other view
     * type throws ClassCastException.
     */
    public CalendarView getCalendarView() {
        return ((CalendarModuleView) getView()).getCalendarView();
    }

    @Override
    public Ikon getIkon() {
        return CrmIcon.MODULE_CALENDAR;
    }

    @Override
    public List<String> getModuleStylesheets() {
        List<String> stylesheets = new ArrayList<>();
        // Resolves calendar.css relative to this class's package; if the resource is absent,
        // getResource returns null and toExternalForm throws.
        stylesheets.add(CalendarModule.class.getResource("calendar.css").toExternalForm());
        return stylesheets;
    }

    @Override
    public boolean isImplemented() {
        return EnvUtil.isDev();
    }
}
