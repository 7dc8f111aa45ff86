/*
 * Date cell for a year-month view that draws a dot below the date when that date is in a shared
 * list of used dates.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad;

import com.calendarfx.view.YearMonthView;

import java.time.LocalDate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.ContentDisplay;
import javafx.scene.shape.Circle;

public class MonthDateCell extends YearMonthView.DateCell {

    private final ObjectProperty<LocalDate> date = new SimpleObjectProperty<>(this, "date");

    @Override
    protected void update(LocalDate date) {
        super.update(date);

        // Setting the property after super.update gives the dot binding a change to react to. The
        // binding itself reads getDate(), so it sees the date the superclass has just taken.
        this.date.set(date);
    }

    public MonthDateCell(ObservableList<LocalDate> usedDates) {
        getStyleClass().add("workflow-month-date-cell");
        Circle dot = new Circle();
        dot.setRadius(2);
        dot.getStyleClass().add("dot");
        dot.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                usedDates.contains(getDate()), usedDates, MonthDateCell.this.date));
        setGraphic(dot);
        setContentDisplay(ContentDisplay.BOTTOM);
    }
}
