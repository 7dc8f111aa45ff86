/*
 * Calendar whose day cells show a small dot under each date that appears in an observable list of
 * marked days. Callers change the list returned by getMarkedDays. Each cell's dot visibility is a
 * binding on that list and on the cell's current date, so the dot updates with no further calls
 * when a date is added or removed or a cell is reused for another date.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad;

import com.dlsc.gemsfx.CalendarView;

import java.time.LocalDate;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ContentDisplay;
import javafx.scene.shape.Circle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import uk.co.pelmedor.desktop.crmshell.CrmCalendarView;

public class CrmCalendarViewWithMarkedDays extends CrmCalendarView {

    private static final Logger LOGGER = LogManager.getLogger(CrmCalendarViewWithMarkedDays.class);

    private final ObservableList<LocalDate> markedDays = FXCollections.observableArrayList();

    public CrmCalendarViewWithMarkedDays() {
        getStyleClass().add("crm-calendar-view-with-marked-days");
        setCellFactory(view -> new MarkedMonthDateCell());
        // Logs the whole list on every invalidation, that is, each time the list is changed.
        getMarkedDays().addListener((InvalidationListener) observable -> LOGGER.info("dates: " + getMarkedDays()));
    }

    public ObservableList<LocalDate> getMarkedDays() {
        return markedDays;
    }

    public class MarkedMonthDateCell extends CalendarView.DateCell {

        private final ObjectProperty<LocalDate> date = new SimpleObjectProperty<>(this, "date");

        @Override
        public void updateItem(LocalDate date, boolean empty) {
            super.updateItem(date, empty);

            // Copying the date into a property makes the dot binding recompute when a cell is
            // reused. An empty cell gets null, which shows no dot unless null is in the list.
            this.date.set(date);
        }

        public MarkedMonthDateCell() {
            getStyleClass().add("month-date-cell");

            Circle dot = new Circle();
            dot.setRadius(2);
            dot.getStyleClass().add("dot");
            dot.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                    markedDays.contains(date.get()), markedDays, CrmCalendarViewWithMarkedDays.MarkedMonthDateCell.this.date));

            setGraphic(dot);
            setContentDisplay(ContentDisplay.BOTTOM);
        }
    }
}
