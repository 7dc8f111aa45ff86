/*
 * Offers a combo box for choosing a time of day in half-hour steps. By default it has 49 entries:
 * the 48 slot starts from 00:00 to 23:30, followed by LocalTime.MAX for the end of the day, all
 * taken from one static list shared by every default instance. The first entry is selected at
 * construction. The closed button shows a clock icon beside the time, and the drop-down list shows
 * the time as text.
 */
package uk.co.pelmedor.desktop.ui.module.product.views;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class TimeSlotChooser extends ComboBox<LocalTime> {

	// half-hour slots of a day, followed by the end of the day
	private static final ObservableList<LocalTime> slots = FXCollections.observableArrayList();

	static {
		LocalTime time = LocalTime.MIN;
		for(int i=0; i< 48; i++) {
			slots.add(time);
			time = time.plusMinutes(30);
		}
		// Adding MAX instead of stepping once more avoids 23:30 plus 30 minutes wrapping back to
		// 00:00.
		slots.add(LocalTime.MAX);
	}

	public TimeSlotChooser() {
		this(slots);
	}

	public TimeSlotChooser(ObservableList<LocalTime> items) {
		super(items);
		init();
		getStyleClass().add("time-slot-combo-box");
	}

	private void init() {
		setButtonCell(new LocalTimeSlotButtonCell());
		setCellFactory(listView -> new LocalTimeSlotCell());
		setMinWidth(Double.NEGATIVE_INFINITY);
		// With the default list this selects 00:00.
		getSelectionModel().select(0);
	}

	static class LocalTimeSlotButtonCell extends ListCell<LocalTime> {

		private final DateTimeFormatter formatter = DateTimeFormatters.Time.SHORT_FORMATTER;
		private final Label label = new Label();

		private final HBox hBox = new HBox(10);

		public LocalTimeSlotButtonCell() {
			getStyleClass().add("button-cell");

			final FontIcon fontIcon = new FontIcon();
			fontIcon.setIconLiteral("fa-clock-o");
			final StackPane iconWrapper = new StackPane(fontIcon);
			iconWrapper.getStyleClass().add("icon-wrapper");

			label.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

			hBox.setAlignment(Pos.CENTER_LEFT);
			hBox.getChildren().setAll(iconWrapper, label);
			setGraphic(hBox);

			setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		}

		@Override
		protected void updateItem(LocalTime time, boolean empty) {
			super.updateItem(time, empty);
			// Graphic and display mode are set again on every update, so an empty or null item
			// still shows the icon, with blank label text.
			setGraphic(hBox);
			setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			if (! empty && time != null) {
				label.setText(formatter.format(time));
			} else {
				label.setText("");
			}
		}
	}

	static class LocalTimeSlotCell extends ListCell<LocalTime> {

		private final DateTimeFormatter formatter = DateTimeFormatters.Time.SHORT_FORMATTER;

		@Override
		protected void updateItem(LocalTime time, boolean empty) {
			super.updateItem(time, empty);
			if (!empty && time != null) {
				setText(formatter.format(time));
			} else {
				// Cells are reused as the list scrolls, so empty ones must drop any earlier text.
				setText(null);
			}
		}
	}
}
