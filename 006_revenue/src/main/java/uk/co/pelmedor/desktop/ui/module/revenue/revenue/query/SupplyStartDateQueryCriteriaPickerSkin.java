/*
 * Skin that lets the user pick a supply start date range with two date pickers, From and To, or
 * with four preset radio buttons that fill both pickers. Changes flow both ways. When the
 * control's value changes from outside, valueListener copies its from and to dates into the
 * pickers and clears the preset choice. When either picker changes, valueUpdater turns the pair
 * into a SupplyStartDateQueryCriteria, or null, and writes it to the control. The internalUpdate
 * flag is set only during that write, so valueListener does not react to the skin's own writes.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javafx.beans.InvalidationListener;
import javafx.geometry.Pos;
import javafx.scene.control.DatePicker;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SkinBase;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.util.StringConverter;

import uk.co.pelmedor.crm.revenue.management.model.query.SupplyStartDateQueryCriteria;

public class SupplyStartDateQueryCriteriaPickerSkin extends SkinBase<SupplyStartDateQueryCriteriaPicker> {
    /**
     * Day, month and two-digit year; when parsing, the "yy" field resolves two-digit years into
     * 2000 to 2099.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yy");
    /**
     * Shared by both pickers. A null date shows as null text, and null or blank text becomes a
     * null date. Text that does not match the pattern makes LocalDate.parse throw
     * DateTimeParseException.
     */
    private static final StringConverter<LocalDate> CONVERTER = new StringConverter<LocalDate>() {
        @Override
        public String toString(LocalDate object) {
            return object == null ? null : FORMATTER.format(object);
        }

        @Override
        public LocalDate fromString(String string) {
            return string == null || string.trim().isEmpty() ? null : LocalDate.parse(string, FORMATTER);
        }
    };

    /**
     * True only while valueUpdater writes the control's value, so valueListener skips that write
     * instead of feeding it back into the pickers.
     */
    private boolean internalUpdate;

    protected SupplyStartDateQueryCriteriaPickerSkin(SupplyStartDateQueryCriteriaPicker supplyStartDatePicker) {
        super(supplyStartDatePicker);

        DatePicker startDate = new DatePicker();
        startDate.setPromptText("From");
        startDate.setConverter(CONVERTER);

        DatePicker endDate = new DatePicker();
        endDate.setPromptText("To");
        endDate.setConverter(CONVERTER);

        ToggleGroup group = new ToggleGroup();

        // Handles outside changes to the control's value. Setting the pickers here fires
        // valueUpdater, which rebuilds the criteria from the picker dates and writes it back to
        // the control. The guard flag is set during that write, so this listener does not run
        // again.
        InvalidationListener valueListener = obs -> {
            if (!this.internalUpdate) {
                SupplyStartDateQueryCriteria supplyStartCriteria = this.getSkinnable().getValue();

                // Clears any preset, since the new value need not match one.
                group.selectToggle(null);

                if (supplyStartCriteria != null && supplyStartCriteria.getFromDate() != null) {
                    startDate.setValue(supplyStartCriteria.getFromDate().toLocalDate());
                } else {
                    startDate.setValue(null);
                }

                if (supplyStartCriteria != null && supplyStartCriteria.getToDate() != null) {
                    endDate.setValue(supplyStartCriteria.getToDate().toLocalDate());
                } else {
                    endDate.setValue(null);
                }
            }
        };
        supplyStartDatePicker.valueProperty().addListener(valueListener);
        // Called once by hand so the pickers show whatever value the control already holds when
        // the skin is created.
        valueListener.invalidated(supplyStartDatePicker.valueProperty());

        InvalidationListener valueUpdater = obs -> {
            try {
                this.internalUpdate = true;
                // A missing date, or From after To, gives no criteria (null). The same day in both
                // pickers is allowed and covers that single day.
                if (startDate.getValue() == null || endDate.getValue() == null || startDate.getValue().isAfter(endDate.getValue())) {
                    this.getSkinnable().setValue(null);
                } else {
                    SupplyStartDateQueryCriteria supplyStartCriteria = new SupplyStartDateQueryCriteria();
                    // The range spans from the start of the start day to the end of the end day in
                    // the system's time zone, so both whole days are included.
                    supplyStartCriteria.setFromDate(startDate.getValue().atStartOfDay(ZoneId.systemDefault()).toOffsetDateTime());
                    supplyStartCriteria.setToDate(endDate.getValue().atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toOffsetDateTime());
                    this.getSkinnable().setValue(supplyStartCriteria);
                }
            } finally {
                this.internalUpdate = false;
            }
        };
        // Each preset below sets From before To, so this listener runs twice per click. Between
        // the two calls the control holds the value built from the new From and the old To, or
        // null when that pair is invalid.
        startDate.valueProperty().addListener(valueUpdater);
        endDate.valueProperty().addListener(valueUpdater);
        
        RadioButton last7Days = new RadioButton();
        last7Days.setText("Last 7 days");
        last7Days.setToggleGroup(group);
        last7Days.setOnAction(evt -> {
            LocalDate today = LocalDate.now();

            // Example: on the 20th, From is the 13th and To the 20th, eight days counted
            // inclusively, since whole days are covered.
            startDate.setValue(today.minusWeeks(1L));
            endDate.setValue(today);
        });

        RadioButton last30Days = new RadioButton();
        last30Days.setText("Last 30 days");
        last30Days.setToggleGroup(group);
        last30Days.setOnAction(evt -> {
            LocalDate today = LocalDate.now();

            // minusMonths keeps the day of month and clamps it where that day does not exist, so
            // on 31 March From becomes the last day of February.
            startDate.setValue(today.minusMonths(1L));
            endDate.setValue(today);
        });

        RadioButton lastMonth = new RadioButton();
        lastMonth.setText("Last Month");
        lastMonth.setToggleGroup(group);
        lastMonth.setOnAction(evt -> {
            LocalDate today = LocalDate.now();
            // The first of this month minus one day is the last day of the previous month, across
            // a year end too: in January it gives 31 December of the year before.
            LocalDate endOfLastMonth = today.withDayOfMonth(1).minusDays(1);

            startDate.setValue(endOfLastMonth.withDayOfMonth(1));
            endDate.setValue(endOfLastMonth);
        });

        RadioButton lastYear = new RadioButton();
        lastYear.setText("Last Year");
        lastYear.setToggleGroup(group);
        lastYear.setOnAction(evt -> {
            LocalDate today = LocalDate.now();
            
            // The whole previous calendar year, from 1 January to 31 December.
            startDate.setValue(LocalDate.of(today.getYear() - 1, 1, 1));
            endDate.setValue(LocalDate.of(today.getYear() - 1, 12, 31));
        });

        Region separator = new Region();
        separator.getStyleClass().add("separator");

        HBox datesPane = new HBox();
        datesPane.setAlignment(Pos.CENTER);
        datesPane.getChildren().addAll(startDate, separator, endDate);
        datesPane.getStyleClass().add("dates-pane");

        GridPane buttonsPane = new GridPane();
        // GridPane.add takes column then row: the rolling ranges fill the first column and the
        // calendar ranges the second.
        buttonsPane.add(last7Days, 0, 0);
        buttonsPane.add(last30Days, 0, 1);
        buttonsPane.add(lastMonth, 1, 0);
        buttonsPane.add(lastYear, 1, 1);
        buttonsPane.getStyleClass().add("buttons-pane");

        // Only the date area and the two pickers grow; the buttons grid keeps its preferred width.
        HBox.setHgrow(datesPane, Priority.ALWAYS);
        HBox.setHgrow(startDate, Priority.ALWAYS);
        HBox.setHgrow(endDate, Priority.ALWAYS);

        HBox container = new HBox();
        container.getStyleClass().add("supply-start-date-query-criteria-picker");
        container.getChildren().setAll(
            datesPane,
            buttonsPane
        );
        this.getChildren().add(container);
    }
}
