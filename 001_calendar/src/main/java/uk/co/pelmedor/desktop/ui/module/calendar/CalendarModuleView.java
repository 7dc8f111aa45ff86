/*
 * Assembles the calendar module's screen: the injected CalendarView sits under the injected
 * toolbar in a VBox that gives the calendar all extra height. The constructor limits the view to
 * the day, week, month and year pages, the same four the toolbar switches between. It ties the
 * calendar's search text to the toolbar field and fills the view with two empty calendars in one
 * source.
 */
package uk.co.pelmedor.desktop.ui.module.calendar;

import com.calendarfx.model.Calendar;
import com.calendarfx.model.CalendarSource;
import com.calendarfx.view.CalendarView;

import jakarta.inject.Inject;

import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.shell.ModuleView;

class CalendarModuleView extends ModuleView<CalendarModule> {

    private final CalendarView calendarView;

    @Inject
    public CalendarModuleView(CalendarModule module, CalendarView calendarView, CalendarModuleToolBar toolBar) {
        super(module);

        this.calendarView = calendarView;

        this.calendarView.getAvailablePages()
            .setAll(
                CalendarView.Page.DAY,
                CalendarView.Page.WEEK,
                CalendarView.Page.MONTH,
                CalendarView.Page.YEAR);


        // Bound one way; search text can only be set through the toolbar field. The skin binds the
        // search results to the calendar's own search field, so that field follows the toolbar's.
        calendarView.getSearchField().textProperty().bind(toolBar.getSearchField().textProperty());

        Calendar myCalendar = new Calendar("My Calendar");
        // STYLE1 and STYLE2 give the two calendars different styles, so their entries can be told
        // apart.
        myCalendar.setStyle(Calendar.Style.STYLE1);

        Calendar teamCalendar = new Calendar("Team Calendar");
        teamCalendar.setStyle(Calendar.Style.STYLE2);

        CalendarSource calendarSource = new CalendarSource("Acme");
        calendarSource.getCalendars().setAll(myCalendar, teamCalendar);

        // setAll replaces any sources the injected view already had, so only this one source is
        // shown.
        calendarView.getCalendarSources().setAll(calendarSource);

        VBox view = new VBox(
            toolBar,
            calendarView
        );

        view.setFillWidth(true);
        VBox.setVgrow(calendarView, Priority.ALWAYS);

        setCenter(view);
    }



    /**
     * Returns the same instance the toolbar drives through CalendarModule.getCalendarView.
     */
    public CalendarView getCalendarView() {
        return calendarView;
    }
}
