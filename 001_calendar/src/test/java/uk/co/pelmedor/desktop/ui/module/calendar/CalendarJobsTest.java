/*
 * Drives the calendar module through its CalendarView and toolbar. Each test opens the module,
 * keeps both nodes in fields, and acts on them inside interact. It then checks the view's own
 * state. Entries are created today at a given hour, so the checks look them up by today's date.
 */
package uk.co.pelmedor.desktop.ui.module.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calendarfx.model.Calendar;
import com.calendarfx.model.Entry;
import com.calendarfx.view.CalendarView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.desktop.crmshell.ProgramTest;

class CalendarJobsTest extends ProgramTest {

    private CalendarView calendarView;
    private CalendarModuleToolBar toolBar;

    /**
     * Must run before the other helpers, which use the two fields it sets. The toolbar is found by
     * its style class.
     */
    private void openCalendar() {
        calendarView = openModule(CalendarModule.class).getCalendarView();
        toolBar = lookup(".calendar-toolbar").queryAs(CalendarModuleToolBar.class);
    }

    // As a double click on the day page does.
    private void addEntry(String title, int hour) {
        // Only the hour and the minute are set. The day, seconds and nanoseconds come from now,
        // and the checks match by date only.
        interact(() -> calendarView.createEntryAt(ZonedDateTime.now().withHour(hour).withMinute(0)).setTitle(title));
    }

    @Test
    void addsTwoEntriesToTheFirstCalendar() {
        openCalendar();
        addEntry("Meter visit", 9);
        addEntry("Billing review", 14);

        // The first calendar of the first source is where these entries are expected. The
        // assertion wants the 9:00 entry listed before the 14:00 one.
        Calendar<?> calendar = calendarView.getCalendarSources().getFirst().getCalendars().getFirst();
        List<Entry<?>> today = calendar.findEntries(LocalDate.now(), LocalDate.now(), ZoneId.systemDefault()).get(LocalDate.now());
        assertEquals(List.of("Meter visit", "Billing review"), today.stream().map(Entry::getTitle).toList());
    }

    @Test
    void theToolbarShowsEachPage() {
        openCalendar();
        for (CalendarView.Page page : List.of(CalendarView.Page.YEAR, CalendarView.Page.MONTH, CalendarView.Page.WEEK, CalendarView.Page.DAY)) {
            // Each toggle is looked up within the toolbar by the page's enum name, e.g. "YEAR",
            // and the selected page must follow each fire.
            ToggleButton button = from(toolBar).lookup(page.name()).queryAs(ToggleButton.class);
            interact(button::fire);
            assertEquals(page, calendarView.getSelectedPage());
        }
    }

    @Test
    void theToolbarSearchFindsAnEntry() {
        openCalendar();
        addEntry("Smart meter install", 11);
        addEntry("Team lunch", 12);

        interact(() -> toolBar.getSearchField().setText("smart"));

        // The results fill in after the text is set, so the test waits for a non-empty list first.
        // The lower-case "smart" is expected to match only "Smart meter install".
        await(() -> !calendarView.getSearchResultView().getSearchResults().isEmpty());
        assertEquals(List.of("Smart meter install"), calendarView.getSearchResultView().getSearchResults().stream().map(Entry::getTitle).toList());
    }
}
