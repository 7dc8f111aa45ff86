/*
 * Shows a customer's scheduled events around a selected month, loading them from the calendar
 * service into an observable list with a matching loading status. loadData builds a query spanning
 * the month before through the month after, runs it through the page's execute, and applies a
 * result only if no newer load has started since. Changing yearMonth reloads for the last customer
 * loaded.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.calendar.management.client.CalendarServices;
import uk.co.pelmedor.crm.event.management.model.EventScheduleItem;
import uk.co.pelmedor.crm.event.management.model.ScheduleQuery;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;

public class EventsPage extends SessionPage<CustomerLite> {

    @Inject
    private CalendarServices calendarServices;

    /**
     * Cleared at the start of each load and replaced in one setAll when a response is accepted.
     */
    private final ListProperty<EventScheduleItem> scheduleItems = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ObjectProperty<LoadingPane.LoadingStatus> eventsLoadingStatus = new SimpleObjectProperty<>();
    /**
     * Starts at the current month; any change triggers a reload.
     */
    public ObjectProperty<YearMonth> yearMonth = new SimpleObjectProperty<>(this, "yearMonth", YearMonth.now());

    /**
     * Last non-null customer passed to loadData, reused when only the month changes.
     */
    private CustomerLite customer;

    /**
     * Incremented by every loadData call, null ones included; each request captures its value to
     * recognise stale responses.
     */
    private long loadRequestId;

    public EventsPage() {
        super("Events");
        setIcon(MaterialDesign.MDI_CALENDAR);
        // Before any customer is loaded, this calls loadData(null), which only clears the list.
        yearMonth.addListener(it -> loadData(customer));
    }

    public ListProperty<EventScheduleItem> scheduleItemsProperty() {
        return scheduleItems;
    }

    public ObservableList<EventScheduleItem> getScheduleItems() {
        return scheduleItems.get();
    }

    public void setScheduleItems(ObservableList<EventScheduleItem> scheduleItems) {
        this.scheduleItems.set(scheduleItems);
    }

    public ObjectProperty<LoadingPane.LoadingStatus> eventsLoadingStatusProperty() {
        return eventsLoadingStatus;
    }

    public LoadingPane.LoadingStatus getEventsLoadingStatus() {
        return eventsLoadingStatus.get();
    }

    public void setEventsLoadingStatus(LoadingPane.LoadingStatus eventsLoadingStatus) {
        this.eventsLoadingStatus.set(eventsLoadingStatus);
    }

    public ObjectProperty<YearMonth> yearMonthProperty() {
        return yearMonth;
    }

    public YearMonth getYearMonth() {
        return yearMonth.get();
    }

    public void setYearMonth(YearMonth yearMonth) {
        this.yearMonth.set(yearMonth);
    }

    @Override
    public void loadData(CustomerLite customer) {
        // Clearing and incrementing before the null check means a null call also discards any
        // response still pending from an earlier request.
        scheduleItems.clear();
        long requestId = ++loadRequestId;

        if (customer == null) {
            return;
        }

        this.customer = customer;

        YearMonth yearMonth = this.yearMonth.get();
        LocalDate date = yearMonth.atDay(1);
        ZonedDateTime zonedDateTime = TimeUtils.LondonTime.noon(date);
        ScheduleQuery query = new ScheduleQuery();
        // For a selected month M, the window runs from the first day of M-1 to the last day of
        // M+1, each keeping the time of day and zone of the value from TimeUtils.
        query.setStartTime(zonedDateTime.minusMonths(1).with(TemporalAdjusters.firstDayOfMonth()));
        query.setEndTime(zonedDateTime.plusMonths(1).with(TemporalAdjusters.lastDayOfMonth()));

        // The status becomes LOADING before the call starts, and SUCCESS or ERROR only for the
        // latest request.
        eventsLoadingStatus.set(LoadingPane.LoadingStatus.LOADING);

        execute(ServiceInvocation
                .create(
                        "Loading calendar data ...",
                        () -> calendarServices.queryScheduledEvents(query, customer.getId()).execute()
                )
                .onSuccess(items -> {
                    // Only the response to the latest request is applied, so a slower earlier
                    // load cannot overwrite a later one.
                    if (requestId != loadRequestId) {
                        return;
                    }
                    scheduleItems.setAll(items);
                    eventsLoadingStatus.set(LoadingPane.LoadingStatus.SUCCESS);
                })
                .onFailure((title, error) -> {
                    if (requestId == loadRequestId) {
                        eventsLoadingStatus.set(LoadingPane.LoadingStatus.ERROR);
                    }
                })
        );
    }
}
