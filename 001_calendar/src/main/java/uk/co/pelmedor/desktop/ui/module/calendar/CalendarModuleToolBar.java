/*
 * Builds the calendar module's toolbar, with a DAY/WEEK/MONTH/YEAR switcher on the left and a
 * clearable search field in the center. Pressing a button tells the module's CalendarView to show
 * that page. A listener added after construction moves the selection back whenever the view's page
 * changes some other way. The search field is only read elsewhere: CalendarModuleView binds the
 * calendar's own search text to it, so this class never touches the calendar's search directly.
 */
package uk.co.pelmedor.desktop.ui.module.calendar;

import com.calendarfx.view.CalendarView;

import jakarta.inject.Inject;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.controlsfx.control.textfield.CustomTextField;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.ModuleToolBar;

public class CalendarModuleToolBar extends ModuleToolBar<CalendarModule> {

    private final CustomTextField searchField = new CustomTextField();

    @Inject
    public CalendarModuleToolBar(CrmShell shell, CalendarModule module) {
        super(shell, module);

        getStyleClass().addAll("calendar-toolbar");

        // the toggle group
        ToggleGroup group = new ToggleGroup();

        ToggleButton showDay = new ToggleButton("DAY");
        ToggleButton showWeek = new ToggleButton("WEEK");
        ToggleButton showMonth = new ToggleButton("MONTH");
        ToggleButton showYear = new ToggleButton("YEAR");

        showDay.setOnAction(evt -> showDayPage());
        showWeek.setOnAction(evt -> showWeekPage());
        showMonth.setOnAction(evt -> showMonthPage());
        showYear.setOnAction(evt -> showYearPage());

        // style for day
        showDay.getStyleClass().add("first");

        // style for year
        showYear.getStyleClass().add("last");

        // DAY starts selected before the page listener exists; after that, only the listener below
        // moves the selection when the page changes outside these buttons.
        showDay.setSelected(true);

        // An unbounded max height lets each button stretch to the switcher's full height, because
        // the HBox fills height.
        showDay.setMaxHeight(Double.MAX_VALUE);
        showWeek.setMaxHeight(Double.MAX_VALUE);
        showMonth.setMaxHeight(Double.MAX_VALUE);
        showYear.setMaxHeight(Double.MAX_VALUE);

        // In one ToggleGroup, selecting any of these clears the others, so at most one page button
        // shows as active.
        group.getToggles().addAll(showDay, showWeek, showMonth, showYear);

        HBox switcher = new HBox(
            showDay, showWeek, showMonth, showYear);
        switcher.getStyleClass().add("switcher");

        switcher.setFillHeight(true);
        switcher.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        // The switcher may grow in both directions and takes the spare horizontal space in its
        // parent.
        HBox.setHgrow(switcher, Priority.ALWAYS);

        Button clearSearchButton = new Button();
        clearSearchButton.getStyleClass().add("clear-search");
        // Emptying this field also empties the calendar search, because the calendar's search text
        // is bound to it.
        clearSearchButton.setOnAction(evt -> searchField.setText(""));

        searchField.setRight(clearSearchButton);
        searchField.setPromptText("SEARCH");
        searchField.setPrefColumnCount(15);

        getCenter().setAlignment(Pos.CENTER_RIGHT);

        getLeftItems().setAll(switcher);

        getCenterItems().setAll(searchField);

        // Deferred because CalendarModuleView receives this toolbar in its own constructor. While
        // this constructor runs, the module's view is not yet available, so getCalendarView's cast
        // of getView() cannot be used. runLater runs this block later on the FX thread.
        Platform.runLater(() -> {
            CalendarView calendarView = getModule().getCalendarView();

            calendarView.selectedPageProperty().addListener(observable -> {
                // Selecting a button here also clears the others through the group. Pages other
                // than these four leave the selection unchanged; the view restricts its available
                // pages to the same four.
                switch (calendarView.getSelectedPage()) {
                case DAY -> showDay.setSelected(true);
                case WEEK -> showWeek.setSelected(true);
                case MONTH -> showMonth.setSelected(true);
                case YEAR -> showYear.setSelected(true);
                }
            });

        });

    }

    public CustomTextField getSearchField() {
        return searchField;
    }

    /**
     * Each show method only delegates to the module's CalendarView; the pressed button has already
     * updated its own toggle state.
     */
    private void showDayPage() {
        getModule().getCalendarView().showDayPage();
    }

    private void showWeekPage() {
        getModule().getCalendarView().showWeekPage();
    }

    private void showMonthPage() {
        getModule().getCalendarView().showMonthPage();
    }

    private void showYearPage() {
        getModule().getCalendarView().showYearPage();
    }

}
