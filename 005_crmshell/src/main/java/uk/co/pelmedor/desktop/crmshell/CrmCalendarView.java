/*
 * A calendar view for picking a single date, with month and year shown as text plus dropdown, and
 * today marked but without a today button or week numbers.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.CalendarView;

import java.time.LocalDate;
import java.time.YearMonth;

public class CrmCalendarView extends CalendarView {

    public CrmCalendarView() {
        getStyleClass().add("crm-calendar-view");
        getSelectionModel().setSelectionMode(SelectionModel.SelectionMode.SINGLE_DATE);
        setMonthDisplayMode(MonthDisplayMode.TEXT_AND_DROPDOWN);
        setYearDisplayMode(YearDisplayMode.TEXT_AND_DROPDOWN);
        setShowTodayButton(false);
        setShowWeekNumbers(false);
        setShowToday(true);
        setMaxSize(BASELINE_OFFSET_SAME_AS_HEIGHT, BASELINE_OFFSET_SAME_AS_HEIGHT);
    }

    /**
     * A null date means today. The date is selected first and its month is then brought into view,
     * so the selection is shown.
     */
    public void showAndSelect(LocalDate date) {
        if (date == null) {
            date = LocalDate.now();
        }

        getSelectionModel().clearAndSelect(date);
        setYearMonth(YearMonth.from(date));
    }
}
