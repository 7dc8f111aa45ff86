/*
 * Supplies ready-made JavaFX cell factories for table columns: date and time cells, a selection
 * checkbox, and string, id, bill-type and status cells. TableView calls each factory to create
 * cells and then calls updateItem every time a cell is reused for another row, so every cell
 * resets its content for empty or null items. The constants use raw TableColumn and Object-typed
 * cells, while the generic get*Cell methods return factories typed to a row type T.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javafx.beans.InvalidationListener;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.billingengine.model.BillType;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.desktop.crmshell.DetailedTimeCell;
import uk.co.pelmedor.desktop.crmshell.SimpleStatusLabel;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class TableCellsUtil {

    /**
     * Shows only the date part of a ZonedDateTime. Empty rows and null values clear the text, so a
     * reused cell does not keep an earlier row's date.
     */
    public static final Callback<TableColumn, TableCell<Object, ZonedDateTime>> ZONED_DATE_TIME_TO_DATE =
            column -> new TableCell<Object, ZonedDateTime>() {
                private final DateTimeFormatter formatter = DateTimeFormatters.Date.MEDIUM_FORMATTER;

                @Override
                protected void updateItem(final ZonedDateTime item, final boolean empty) {
                    // The super call must run first, so the cell's item and empty state are
                    // current before the text is set.
                    super.updateItem(item, empty);

                    if (empty || item == null) {
                        setText(null);
                    } else {
                        setText(item.format(formatter));
                    }
                }
            };

    /**
     * Same as ZONED_DATE_TIME_TO_DATE, but with the date-and-time formatter.
     */
    public static final Callback<TableColumn, TableCell<Object, ZonedDateTime>> ZONED_DATE_TIME_TO_DATE_TIME =
            column -> new TableCell<Object, ZonedDateTime>() {
                private final DateTimeFormatter formatter = DateTimeFormatters.DateTime.MEDIUM_FORMATTER;

                @Override
                protected void updateItem(final ZonedDateTime item, final boolean empty) {
                    super.updateItem(item, empty);

                    if (empty || item == null) {
                        setText(null);
                    } else {
                        setText(item.format(formatter));
                    }
                }
            };


    /**
     * LocalDateTime variant that drops the time of day and shows only the date.
     */
    public static final Callback<TableColumn, TableCell<Object, LocalDateTime>> LOCAL_DATE_TIME_TO_DATE =
            column -> new TableCell<Object, LocalDateTime>() {
                private final DateTimeFormatter formatter = DateTimeFormatters.Date.MEDIUM_FORMATTER;

                @Override
                protected void updateItem(final LocalDateTime item, final boolean empty) {
                    super.updateItem(item, empty);

                    if (empty || item == null) {
                        setText(null);
                    } else {
                        setText(item.format(formatter));
                    }
                }
            };

    /**
     * LocalDateTime variant showing both date and time.
     */
    public static final Callback<TableColumn, TableCell<Object, LocalDateTime>> LOCAL_DATE_TIME_TO_DATE_TIME =
            column -> new TableCell<Object, LocalDateTime>() {
                private final DateTimeFormatter formatter = DateTimeFormatters.DateTime.MEDIUM_FORMATTER;

                @Override
                protected void updateItem(final LocalDateTime item, final boolean empty) {
                    super.updateItem(item, empty);

                    if (empty || item == null) {
                        setText(null);
                    } else {
                        setText(item.format(formatter));
                    }
                }
            };

    /**
     * LocalDate carries no time of day, so it is paired with the date-only formatter.
     */
    public static final Callback<TableColumn, TableCell<Object, LocalDate>> LOCAL_DATE =
            column -> new TableCell<Object, LocalDate>() {
                private final DateTimeFormatter formatter = DateTimeFormatters.Date.MEDIUM_FORMATTER;

                @Override
                protected void updateItem(final LocalDate item, final boolean empty) {
                    super.updateItem(item, empty);

                    if (empty || item == null) {
                        setText(null);
                    } else {
                        setText(item.format(formatter));
                    }
                }
            };

    /**
     * Centred checkbox cell tied to row selection. Clicking the box selects its row, and the box's
     * checked state follows either the table's selection model or an explicit Boolean value.
     */
    public static final Callback<TableColumn, TableCell<Object, Boolean>> CHECKBOX = column -> new TableCell<Object, Boolean>() {
        {
            setAlignment(Pos.CENTER);
        }
        // The checkbox is created once per cell and reused as the cell moves between rows.
        final CheckBox checkBox;

        {
            checkBox = new CheckBox();
            // Hides the box on empty rows, so filler rows below the data show no checkbox.
            checkBox.visibleProperty().bind(emptyProperty().not());
            // Clicking the box selects this cell's row, by index, through the table's selection
            // model.
            checkBox.setOnAction(evt -> getTableView().getSelectionModel().select(getIndex()));
            setGraphic(checkBox);
            // GRAPHIC_ONLY keeps any text from showing beside the checkbox.
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            setEditable(true);

            // keep the check box in sync with the row selection of the table
            tableViewProperty().addListener(it -> getTableView().getSelectionModel().getSelectedItems().addListener((InvalidationListener) it2 -> {
                // Re-reads this cell's row selection on every change to the selected items.
                // getIndex is read when the event fires, so the box follows whichever row the cell
                // currently shows.
                checkBox.setSelected(getTableView().getSelectionModel().isSelected(getIndex()));
            }));
        }

        @Override
        public void startEdit() {
            super.startEdit();
            // Empty cells have no visible checkbox to focus, so editing stops after the base call.
            if (isEmpty()) {
                return;
            }
            // Focus moves to the box so that keyboard input reaches it while editing.
            checkBox.requestFocus();
        }

        @Override
        public void cancelEdit() {
            super.cancelEdit();
        }

        @Override
        public void commitEdit(Boolean value) {
            super.commitEdit(value);
        }

        @Override
        public void updateItem(final Boolean item, final boolean empty) {
            super.updateItem(item, empty);

            // A null item takes the row's selection state, so the box still follows the selection.
            if (!isEmpty()) {
                if (item != null) {
                    // Only non-empty cells reach this branch. Empty ones keep their last checked
                    // state, hidden by the visibility binding, and a non-null value here overrides
                    // row selection.
                    checkBox.setSelected(item);
                } else {
                    // getTableView can be null before the cell is attached to a table, and then
                    // the box is left unchecked.
                    checkBox.setSelected(getTableView() != null && getTableView().getSelectionModel().isSelected(getIndex()));
                }
            }
        }
    };

    /**
     * Generic ZonedDateTime factory showing date and time. It is typed to the row type T, so it
     * fits setCellFactory without raw-type casts.
     */
    public static <T> Callback<TableColumn<T, ZonedDateTime>, TableCell<T, ZonedDateTime>> getZonedDateTimeCell() {
        return column -> {
            return new TableCell<>() {
                private final DateTimeFormatter formatter = DateTimeFormatters.DateTime.MEDIUM_FORMATTER;

                @Override
                protected void updateItem(final ZonedDateTime item, final boolean empty) {
                    super.updateItem(item, empty);

                    if (empty || item == null) {
                        setText(null);
                    } else {
                        setText(item.format(formatter));
                    }
                }
            };
        };
    }


    /**
     * OffsetDateTime counterpart of getZonedDateTimeCell, with the same date-and-time formatting.
     */
    public static <T> Callback<TableColumn<T, OffsetDateTime>, TableCell<T, OffsetDateTime>> getOffsetDateTimeCell() {
        return column -> {
            return new TableCell<>() {
                private final DateTimeFormatter formatter = DateTimeFormatters.DateTime.MEDIUM_FORMATTER;

                @Override
                protected void updateItem(final OffsetDateTime item, final boolean empty) {
                    super.updateItem(item, empty);

                    if (empty || item == null) {
                        setText(null);
                    } else {
                        setText(item.format(formatter));
                    }
                }
            };
        };
    }

    /**
     * Shows a string as it is, but blanks null values and the text "unknown" in any letter case:
     * "Unknown" and "UNKNOWN" both display as an empty cell.
     */
    public static <T> Callback<TableColumn<T, String>, TableCell<T, String>> getUserStringCell() {
        return column -> {
            return new TableCell<>() {

                @Override
                protected void updateItem(final String item, final boolean empty) {
                    super.updateItem(item, empty);

                    if (empty || item == null) {
                        setText("");
                    } else {
                        if (StringUtils.equalsIgnoreCase("unknown", item)) {
                            setText("");
                        } else {
                            setText(item);
                        }
                    }

                }
            };
        };
    }

    /**
     * Prefixes the value with a hash sign, so "1234" is shown as "#1234". Empty rows and null
     * values show nothing.
     */
    public static <T> Callback<TableColumn<T, String>, TableCell<T, String>> getIdCell() {
        return column -> {
            return new TableCell<>() {
                @Override
                protected void updateItem(final String item, final boolean empty) {
                    super.updateItem(item, empty);

                    if (empty || item == null) {
                        setText("");
                    } else {
                        setText("#" + item);
                    }

                }
            };
        };
    }

    /**
     * Shows a BillType in capitalised form through EnumUtil, and blank for empty rows and null.
     */
    public static <T> Callback<TableColumn<T, BillType>, TableCell<T, BillType>> getBillTypeCell() {
        return column -> {
            return new TableCell<>() {
                @Override
                protected void updateItem(final BillType item, final boolean empty) {
                    super.updateItem(item, empty);

                    if (empty || item == null) {
                        setText("");
                    } else {
                        setText(EnumUtil.formatEnumNameAsCapitalized(item));
                    }

                }
            };
        };
    }

    /**
     * Each cell is a new DetailedTimeCell, and the formatting is done there rather than here.
     */
    public static <T> Callback<TableColumn<T, ZonedDateTime>, TableCell<T, ZonedDateTime>> getDetailedZonedDateTimeCell() {
        return column -> new DetailedTimeCell<>();
    }

    /**
     * Displays a Status as a SimpleStatusLabel graphic instead of text, with one label per cell
     * reused across rows.
     */
    public static <T> Callback<TableColumn<T, Status>, TableCell<T, Status>> getStatusCell() {

        return column -> new TableCell<>() {

            // The label is built in this field initializer, which runs before the instance block
            // below places it as the graphic.
            private final SimpleStatusLabel statusLabel = createStatusLabel();

            {
                setGraphic(statusLabel);
                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            }

            private <T extends Status> SimpleStatusLabel<T> createStatusLabel() {
                SimpleStatusLabel<T> customerStatusStatusLabel = new SimpleStatusLabel<>(false);
                // NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE value, so the label never shrinks
                // below its preferred width when the column narrows.
                customerStatusStatusLabel.setMinWidth(Double.NEGATIVE_INFINITY);
                // Binding both visible and managed to a non-null status makes a cleared label
                // vanish and take no layout space.
                customerStatusStatusLabel.visibleProperty().bind(customerStatusStatusLabel.statusProperty().isNotNull());
                customerStatusStatusLabel.managedProperty().bind(customerStatusStatusLabel.statusProperty().isNotNull());
                // The text is the constant's name in title case, or empty for a null status.
                customerStatusStatusLabel.setStringProvider(status -> status != null ? EnumUtil.formatEnumNameAsTitleCase(status.name()) : "");
                return customerStatusStatusLabel;
            }

            @Override
            protected void updateItem(final Status status, final boolean empty) {
                super.updateItem(status, empty);

                // Clearing the status on empty or null rows hides the label through the bindings
                // above, so a reused cell shows no stale status.
                if (empty || status == null) {
                    statusLabel.setStatus(null);
                } else {
                    statusLabel.setStatus(status);
                }
            }

        };
    }

}
