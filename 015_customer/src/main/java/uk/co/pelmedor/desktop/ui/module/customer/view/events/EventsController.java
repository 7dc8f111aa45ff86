/*
 * Shows a customer's scheduled event items in a CalendarFX day, week and month page, with a header
 * date label, shared navigation buttons and one checkbox filter per event category. In
 * updateSession, the items, the loading status and the selected year-month are bound from the
 * current session's events page. Each change to the item list rebuilds the entries in one Calendar
 * per category. When the day page's date moves into another month, the new year-month is pushed
 * back to the events page. Creating an entry from the slot context menu, or deleting one from the
 * entry menu, calls the calendar service and reloads the session's data on success.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.events;

import com.calendarfx.model.Calendar;
import com.calendarfx.model.CalendarSource;
import com.calendarfx.model.Entry;
import com.calendarfx.view.DateControl;
import com.calendarfx.view.RequestEvent;
import com.calendarfx.view.page.DayPage;
import com.calendarfx.view.page.MonthPage;
import com.calendarfx.view.page.PageBase;
import com.calendarfx.view.page.WeekPage;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.InputEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.TilePane;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.SegmentedButton;

import uk.co.pelmedor.crm.calendar.management.client.CalendarFacadeServices;
import uk.co.pelmedor.crm.calendar.management.model.AvailableCalendarItemsRequest;
import uk.co.pelmedor.crm.calendar.management.model.CalendarAction;
import uk.co.pelmedor.crm.calendar.management.model.CreateCalendarEntryRequest;
import uk.co.pelmedor.crm.calendar.management.model.DeleteCalendarEntryRequest;
import uk.co.pelmedor.crm.event.management.model.EventCategories;
import uk.co.pelmedor.crm.event.management.model.EventScheduleItem;
import uk.co.pelmedor.crm.event.management.model.Owner;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.NavigateDateView;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.ui.module.customer.util.EventCategoriesUtil;
import uk.co.pelmedor.desktop.ui.module.customer.view.AbstractCustomerSessionController;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;
import uk.co.pelmedor.desktop.ui.module.customer.view.EventsPage;

@Singleton
public class EventsController extends AbstractCustomerSessionController {

    /**
     * Month-page label pattern: full month name and four-digit year, with no day.
     */
    private static final DateTimeFormatter MMMM_YYYY_FORMATTER = DateTimeFormatter.ofPattern("MMMM yyyy");

    @FXML
    private Label dateLabel;

    @FXML
    private NavigateDateView navigationDateView;

    @FXML
    private LoadingPane calendarLoadingPane;

    @FXML
    private TilePane calendarFilterBox;

    @FXML
    private ToggleButton dayToggle;

    @FXML
    private ToggleButton weekToggle;

    @FXML
    private ToggleButton monthToggle;

    @FXML
    private DayPage dayPage;

    @FXML
    private WeekPage weekPage;

    @FXML
    private SegmentedButton chooser;

    @FXML
    private MonthPage monthPage;

    @Inject
    private EventCategoriesUtil eventCategoriesUtil;

    @Inject
    private CalendarFacadeServices calendarFacadeServices;

    /**
     * Holds the per-category calendars and is the only source set on the day page; the week and
     * month pages are bound to the day page.
     */
    private final CalendarSource calendarSource;

    /**
     * Filled in initialize with one calendar per EventCategories value, so updateView finds a
     * calendar for every category.
     */
    private final Map<EventCategories, Calendar> calendarMap;

    /**
     * Follows the session events page's year-month through the binding in updateSession; the
     * day-page date listener compares against it so an unchanged month is not pushed again.
     */
    private final ReadOnlyObjectWrapper<YearMonth> yearMonth;
    /**
     * Bound to the session's schedule items; every invalidation runs updateView.
     */
    private final ReadOnlyListWrapper<EventScheduleItem> scheduleItems;

    public EventsController() {
        this.calendarSource = new CalendarSource("Pelmedor");
        this.calendarMap = new HashMap<>();
        this.yearMonth = new ReadOnlyObjectWrapper<>(this, "yearMonth");
        this.scheduleItems = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // handle the click on the currently active toggle button in the segmented
        final ToggleGroup chooserToggleGroup = chooser.getToggleGroup();
        // A segmented button lets the user deselect the selected toggle, leaving no toggle
        // selected; re-selecting the old one keeps exactly one page visible, because page
        // visibility is bound to the toggles further down.
        chooserToggleGroup.selectedToggleProperty().addListener((obs, oldToggle, newToggle) -> {
            if (newToggle == null && oldToggle != null) {
                chooser.getToggleGroup().selectToggle(oldToggle);
            }
        });

        // handle the navigation date view
        navigationDateView.setOnBackward(() -> getActivePage().goBack());
        // Back, today and forward act on whichever page is currently visible, as chosen by
        // getActivePage.
        navigationDateView.setOnToday(() -> getActivePage().goToday());
        navigationDateView.setOnForward(() -> getActivePage().goForward());

        // For mouse input, details open only on a primary-button double-click; any other input
        // opens them directly. The callback returns true whether or not details were shown.
        Callback<DateControl.EntryDetailsParameter, Boolean> showItemDetailsCallback = param -> {
            boolean showIt = true;
            InputEvent inputEvent = param.getInputEvent();
            if (inputEvent instanceof MouseEvent me) {
                showIt = me.getButton().equals(MouseButton.PRIMARY) && me.getClickCount() == 2;
            }
            if (showIt) {
                showDetails(param.getEntry());
            }
            return true;
        };

        // setup the day page
        dayPage.setEntryEditPolicy(param -> false);
        dayPage.setEntryFactory(param -> null);

        dayPage.setEntryDetailsCallback(showItemDetailsCallback);
        // The Delete item casts the entry's user object to EventScheduleItem, which holds for the
        // ItemEntry instances created in updateView.
        dayPage.setEntryContextMenuCallback(param -> {
            Entry<?> entry = param.getEntry();

            MenuItem detailsItem = new MenuItem("Details");
            detailsItem.setOnAction(e -> showDetails(entry));

            MenuItem deleteItem = new MenuItem("Delete");
            deleteItem.setOnAction(e -> deleteItem((EventScheduleItem) entry.getUserObject()));

            return new ContextMenu(detailsItem, deleteItem);
        });

        // don't show the date and navigation buttons. we implement this functionality in the header.
        dayPage.setShowNavigation(false);
        dayPage.setShowDate(false);

        // same for the week page
        weekPage.setShowNavigation(false);
        weekPage.setShowDate(false);

        // same for the month page
        monthPage.setShowNavigation(false);
        monthPage.setShowDate(false);
        monthPage.getMonthView().setShowWeekNumbers(false);

        // Builds the slot menu lazily. It first shows a placeholder item; each time it is shown,
        // it asks the service which calendar items are available for this customer on the clicked
        // date. A successful reply replaces the placeholder with one submenu per CalendarAction
        // that has at least one matching item.
        Callback<DateControl.ContextMenuParameter, ContextMenu> menuCallback = param -> {
            ContextMenu contextMenu = new ContextMenu();

            contextMenu.setOnShowing(evt -> {
                // The owner is built from the session's customer at show time, so it follows
                // whichever customer is bound when the menu opens.
                Owner owner = new Owner(Owner.OwnerType.CUSTOMER, getSession().getModelObject().getId());
                LocalDate date = param.getZonedDateTime().toLocalDate();

                AvailableCalendarItemsRequest request = new AvailableCalendarItemsRequest(owner, date);

                shell.execute(
                    ServiceInvocation.create(
                        "Loading actions ...",
                        () -> calendarFacadeServices.availableCalendarItems(request).execute()
                    ).onSuccess(response -> {
                        // Removes the placeholder, and any items from an earlier showing of the
                        // same menu.
                        contextMenu.getItems().clear();
                        for (CalendarAction value : CalendarAction.values()) {
                            Menu submenu = new Menu(value.displayName);
                            response.getItems().stream()
                                .filter(item -> item.getActions().contains(value))
                                .forEach(item -> {
                                    MenuItem menuItem = new MenuItem(item.getCalenderItemType().getDisplayName());
                                    menuItem.setOnAction(e -> {
                                        // Only CREATE items act on click; items listed under any
                                        // other action show but do nothing.
                                        if (value.equals(CalendarAction.CREATE)) {
                                            // Uses the full local date-time of the clicked slot,
                                            // not only the date that was used for the availability
                                            // request.
                                            CreateCalendarEntryRequest createRequest = new CreateCalendarEntryRequest(
                                                owner,
                                                item.getCalenderItemType().getName(),
                                                param.getZonedDateTime().toLocalDateTime()
                                            );

                                            shell.execute(
                                                ServiceInvocation.create(
                                                    "Creating " + item.getCalenderItemType().getDisplayName() + "...",
                                                    () -> calendarFacadeServices.createCalendarEntry(createRequest).execute()
                                                ).onSuccess(text -> {
                                                    shell.showInformation("Action Result", text);
                                                    // Reloads through the events page, so the new entry
                                                    // reaches this view through the scheduleItems
                                                    // binding.
                                                    getSession().getEventsPage().loadData(getSession().getModelObject());
                                                })
                                            );
                                        }
                                    });
                                    submenu.getItems().add(menuItem);
                                });
                            if (!submenu.getItems().isEmpty()) {
                                contextMenu.getItems().add(submenu);
                            }
                        }
                    })
                );
            });

            // Stays visible until a successful reply clears the menu.
            MenuItem loadingItem = new MenuItem("Loading actions...");
            contextMenu.getItems().add(loadingItem);

            return contextMenu;
        };
        // attach our context menu to all views
        dayPage.setContextMenuCallback(menuCallback);
        weekPage.setContextMenuCallback(menuCallback);
        monthPage.setContextMenuCallback(menuCallback);

        // control the visibility of the three views via the toggle buttons
        dayPage.visibleProperty().bind(dayToggle.selectedProperty());
        weekPage.visibleProperty().bind(weekToggle.selectedProperty());
        monthPage.visibleProperty().bind(monthToggle.selectedProperty());

        // when any of the three views becomes visible we need to update the date
        // text label accordingly
        InvalidationListener updateDateTextListener = it -> updateDateText();
        // A toggle switch changes the visibility of two pages, so the label may be refreshed
        // twice; each refresh gives the same text.
        dayPage.visibleProperty().addListener(updateDateTextListener);
        weekPage.visibleProperty().addListener(updateDateTextListener);
        monthPage.visibleProperty().addListener(updateDateTextListener);

        dayPage.setDayPageLayout(DayPage.DayPageLayout.DAY_ONLY);

        weekPage.getDetailedWeekView().getAllDayView().setRowHeight(25);

        // switch to the day page when the week or month view requests a date
        weekPage.addEventHandler(RequestEvent.REQUEST_DATE, evt -> {
            dayToggle.setSelected(true);
            dayPage.setDate(evt.getDate());
        });

        monthPage.addEventHandler(RequestEvent.REQUEST_DATE, evt -> {
            dayToggle.setSelected(true);
            dayPage.setDate(evt.getDate());
        });

        // The agenda covers 30 days back and 90 days ahead of the day page's date.
        dayPage.getAgendaView().setLookBackPeriodInDays(30);
        dayPage.getAgendaView().setLookAheadPeriodInDays(90);

        // Setting up the filter box
        calendarFilterBox.setPrefRows(1);
        calendarFilterBox.setPrefColumns(EventCategories.values().length);
        // The category's ordinal picks the calendar style, so the order of the enum constants
        // decides each category's colour.
        for (EventCategories category : EventCategories.values()) {
            // we need at least 1 calendar per EventCategories, to apply the colors etc.
            Calendar calendar = new Calendar(eventCategoriesUtil.getDisplayName(category));
            calendar.setStyle(Calendar.Style.getStyle(category.ordinal()));
            calendarSource.getCalendars().add(calendar);
            calendarMap.put(category, calendar);

            // but instead of calendar we use items category names for our Checkbox filters
            CheckBox calendarBox = new CheckBox(eventCategoriesUtil.getDisplayName(category));
            // The checkbox and the day page's visibility for this calendar follow each other. The
            // checkbox also gets the calendar's style class.
            calendarBox.selectedProperty().bindBidirectional(dayPage.getCalendarVisibilityProperty(calendar));
            calendarBox.getStyleClass().add(calendar.getStyle());
            calendarFilterBox.getChildren().add(calendarBox);
        }

        // constrain items to user selected dates (day-month-year)
        // so we can request the service with our new user selected (month and/or year)
        dayPage.dateProperty().addListener((InvalidationListener) it -> {
            int month = dayPage.getDate().getMonthValue();
            int year = dayPage.getDate().getYear();

            if (yearMonth.get() == null || yearMonth.get().getYear() != year || yearMonth.get().getMonthValue() != month) {
                CustomerSession session = getSession();
                // Before any session is set, the change is not pushed; only the label is
                // refreshed.
                if (session != null) {
                    session.getEventsPage().setYearMonth(YearMonth.of(year, month));
                }
            }

            updateDateText();
        });

        // The source is set on the day page before binding; the true argument to bind makes the
        // week and month pages share the day page's date.
        dayPage.getCalendarSources().setAll(calendarSource);
        dayPage.bind(weekPage, true);
        dayPage.bind(monthPage, true);
        monthPage.getMonthView().setShowCurrentWeek(false);

        // Any change to the list, whether a single item or a whole new list from a new session,
        // triggers a full rebuild.
        scheduleItems.addListener((InvalidationListener) it -> updateView());

        // Sets the label once at start-up, before any date or visibility change has fired.
        updateDateText();
    }

    /**
     * Builds the request from the item's own owner and id. On success it shows the server's
     * message and reloads the session, which refreshes the calendars through the bindings.
     */
    private void deleteItem(EventScheduleItem item) {
        DeleteCalendarEntryRequest request = new DeleteCalendarEntryRequest(item.getOwner(), item.getId());

        shell.execute(
            ServiceInvocation.create(
                "Deleting calendar entry ...",
                () -> calendarFacadeServices.deleteCalendarEntry(request).execute()
            ).onSuccess(message -> {
                shell.showInformation("Delete Item", message);
                getSession().getEventsPage().loadData(getSession().getModelObject());
            })
        );
    }

    /**
     * The user object is the EventScheduleItem set by ItemEntry, and its properties are shown in a
     * table.
     */
    private void showDetails(Entry<?> entry) {
        Object item = entry.getUserObject();
        shell.showPropertiesInTable("Scheduled Item", "scheduled.item", item);
    }

    /**
     * Returns the first visible page in day, week, month order; it falls back to the month page
     * when neither the day nor the week page is visible.
     */
    private PageBase getActivePage() {
        if (dayPage.isVisible()) {
            return dayPage;
        }
        if (weekPage.isVisible()) {
            return weekPage;
        }
        return monthPage;
    }

    /**
     * Always formats the day page's date, which the bound pages share. Day and week show a medium
     * date, and month shows only month and year.
     */
    private void updateDateText() {
        PageBase activePage = getActivePage();

        DateTimeFormatter formatter;
        if (activePage == dayPage || activePage == weekPage) {
            formatter = DateTimeFormatters.Date.MEDIUM_FORMATTER;
        } else {
            formatter = MMMM_YYYY_FORMATTER;
        }

        dateLabel.setText(formatter.format(dayPage.getDate()));
    }

    /**
     * Clears every calendar before adding an ItemEntry for each item to its category's calendar,
     * so repeated updates never leave stale or duplicate entries.
     */
    private void updateView() {
        calendarMap.values().forEach(Calendar::clear);
        scheduleItems.forEach(item -> calendarMap.get(item.getEventCategory()).addEntry(new ItemEntry(item)));
    }

    /**
     * Left empty because the items arrive through the bindings set in updateSession.
     */
    @Override
    protected void loadData(CustomerLite modelObject) {
        // the schedule items come from the session's events page
    }

    @Override
    protected void updateSession(CustomerSession oldSession, CustomerSession newSession) {
        // Unbinds from the old session first; if the new session is null, the properties keep
        // their last values but stop following.
        if (oldSession != null) {
            scheduleItems.unbind();
            calendarLoadingPane.statusProperty().unbind();
            yearMonth.unbind();
        }
        if (newSession != null) {
            EventsPage newEventsPage = newSession.getEventsPage();
            scheduleItems.bind(newEventsPage.scheduleItemsProperty());
            calendarLoadingPane.statusProperty().bind(newEventsPage.eventsLoadingStatusProperty());
            yearMonth.bind(newEventsPage.yearMonthProperty());
        }
    }

    /**
     * Adapts a schedule item to a calendar entry. The title is the event name followed by the
     * schedule status in brackets, or "(UNTITLED)" when the name is blank. The interval comes from
     * the schedule date-time, and the schedule type sets the recurrence rule.
     */
    private static class ItemEntry extends Entry<EventScheduleItem> {

        public ItemEntry(EventScheduleItem item) {
            setUserObject(item);

            setTitle(StringUtils.isNotBlank(item.getEventName()) ? item.getEventName() + "[" + item.getScheduleStatus() + "]" : "(UNTITLED)");
            setInterval(item.getScheduleDateTime());

            switch (item.getScheduleType()) {
                case HOURLY:
                    setRecurrenceRule("RRULE:FREQ=HOURLY");
                    break;
                case DAILY:
                    setRecurrenceRule("RRULE:FREQ=DAILY");
                    break;
                case WEEKLY:
                    setRecurrenceRule("RRULE:FREQ=WEEKLY");
                    break;
                case MONTHLY:
                    setRecurrenceRule("RRULE:FREQ=MONTHLY");
                    break;
                case YEARLY:
                    setRecurrenceRule("RRULE:FREQ=YEARLY");
                    break;
                // Any other schedule type leaves the entry without recurrence.
                default:
                    break;
            }
        }
    }
}
