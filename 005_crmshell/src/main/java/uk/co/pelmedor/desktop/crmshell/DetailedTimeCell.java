/*
 * Table cell that shows a ZonedDateTime as a medium date line above a short time line, both taken
 * from shared formatters.
 */
package uk.co.pelmedor.desktop.crmshell;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class DetailedTimeCell<T> extends TableCell<T, ZonedDateTime> {

    private final DateTimeFormatter DATE_FORMATTER = DateTimeFormatters.Date.MEDIUM_FORMATTER;
    private final DateTimeFormatter TIME_FORMATTER = DateTimeFormatters.Time.SHORT_FORMATTER;

    private final Label dateLabel = new Label();
    private final Label timeLabel = new Label();

    public DetailedTimeCell() {
        getStyleClass().add("time-cell");
        dateLabel.getStyleClass().add("date-label");
        timeLabel.getStyleClass().add("time-label");
        VBox box = new VBox(dateLabel, timeLabel);
        setGraphic(box);
        // Only the graphic box is displayed, so the cell's own text is never shown.
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }

    @Override
    protected void updateItem(ZonedDateTime dateTime, boolean empty) {
        super.updateItem(dateTime, empty);

        // Cells are reused, so both labels are blanked for empty rows or null values instead of
        // keeping an earlier row's time.
        if (empty || dateTime == null) {
            dateLabel.setText("");
            timeLabel.setText("");
        } else {
            dateLabel.setText(DATE_FORMATTER.format(dateTime));
            timeLabel.setText(TIME_FORMATTER.format(dateTime));
        }
    }
}
