/*
 * A toolbar row with granularity toggle buttons in a segmented button, one date picker chosen by
 * dateMode, and caller-supplied nodes on the left and right. The constructor makes one toggle
 * button per Granularity a single time. updateGranularityButtons then shows only the supported
 * ones, re-selecting the previous choice or falling back to the first button. Selecting a button
 * writes selectedGranularity, and the three pickers are bound both ways to date, dateRange and
 * yearMonth. Changing supportedGranularities rebuilds the buttons.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.daterange.DateRange;
import com.dlsc.gemsfx.daterange.DateRangePreset;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import uk.co.pelmedor.common.javafx.util.EnumUtil;

public class GranularitySettingsView extends HBox {

    /**
     * The field initializers declared below, including buttonMap and the property lists, run
     * before this body, so they can be used here.
     */
    public GranularitySettingsView() {
        getStyleClass().add("granularity-settings-view");

        var segmentedButton = new CrmSegmentedButton();
        // Mirrors the buttons list into the segmented button, so every add or remove in
        // updateGranularityButtons shows up there.
        Bindings.bindContent(segmentedButton.getButtons(), getButtons());
        // Hidden and unmanaged when there are no buttons, for example when no granularity is
        // supported.
        segmentedButton.visibleProperty().bind(Bindings.isNotEmpty(getButtons()));
        segmentedButton.managedProperty().bind(Bindings.isNotEmpty(getButtons()));
        segmentedButton.setMinWidth(Region.USE_PREF_SIZE);
        HBox.setMargin(segmentedButton, new Insets(10, 0, 10, 0));

        datePicker = new CrmCalendarPicker();
        // Each picker is visible and managed only in its own mode, so NONE hides all three.
        datePicker.visibleProperty().bind(dateModeProperty().isEqualTo(DateMode.DATE));
        datePicker.managedProperty().bind(dateModeProperty().isEqualTo(DateMode.DATE));
        // Bound both ways, so a user's pick updates date and setDate updates the picker.
        datePicker.valueProperty().bindBidirectional(dateProperty());
        HBox.setMargin(datePicker, new Insets(10, 0, 10, 0));

        dateRangePicker = new CrmDateRangePicker();
        dateRangePicker.setSmall(true);
        dateRangePicker.visibleProperty().bind(dateModeProperty().isEqualTo(DateMode.DATE_RANGE));
        dateRangePicker.managedProperty().bind(dateModeProperty().isEqualTo(DateMode.DATE_RANGE));
        dateRangePicker.valueProperty().bindBidirectional(dateRangeProperty());
        // Presets added to getPresets appear in the range picker's preset list.
        Bindings.bindContent(dateRangePicker.getDateRangeView().getPresets(), getPresets());
        HBox.setMargin(dateRangePicker, new Insets(10, 0, 10, 0));

        var yearMonthPicker = new YearMonthPicker();
        yearMonthPicker.visibleProperty().bind(dateModeProperty().isEqualTo(DateMode.YEAR_MONTH));
        yearMonthPicker.managedProperty().bind(dateModeProperty().isEqualTo(DateMode.YEAR_MONTH));
        yearMonthPicker.valueProperty().bindBidirectional(yearMonthProperty());
        HBox.setMargin(yearMonthPicker, new Insets(10, 0, 10, 0));

        var divider = new Region();
        divider.getStyleClass().add("vertical-divider");
        // The divider shows only when a picker is visible and there is at least one button to
        // separate it from.
        divider.visibleProperty().bind(dateModeProperty().isNotEqualTo(GranularitySettingsView.DateMode.NONE).and(buttonsProperty().emptyProperty().not()));
        divider.managedProperty().bind(divider.visibleProperty());

        var leftItemsBox = new HBox();
        leftItemsBox.getStyleClass().add("left-items-box");
        HBox.setMargin(leftItemsBox, new Insets(10, 0, 10, 0));
        Bindings.bindContent(leftItemsBox.getChildren(), leftItemsProperty());

        var rightItemsBox = new HBox();
        rightItemsBox.getStyleClass().add("right-items-box");
        HBox.setMargin(rightItemsBox, new Insets(10, 0, 10, 0));
        Bindings.bindContent(rightItemsBox.getChildren(), rightItemsProperty());

        // Left-to-right order of the row.
        getChildren().setAll(
            leftItemsBox,
            segmentedButton,
            divider,
            datePicker,
            yearMonthPicker,
            dateRangePicker,
            rightItemsBox
        );

        // Creating initial buttons based on the list of Granularity enums.
        for (Granularity granularity : Granularity.values()) {
            // The label comes from EnumUtil's formatting of the enum name, not from getDesc.
            var button = new CrmToggleButton(EnumUtil.formatEnumNameAsTitleCase(granularity));
            // Reacts only when a button becomes selected; deselecting one leaves
            // selectedGranularity unchanged.
            button.selectedProperty().addListener(observable -> {
                if (button.isSelected()) {
                    setSelectedGranularity(granularity);
                }
            });
            buttonMap.put(granularity, button);
        }

        // Rebuild the buttons whenever the supported granularities change.
        supportedGranularities.addListener((InvalidationListener) observable -> updateGranularityButtons());

        // Runs once with every granularity supported, which selects HOURLY through the button
        // listener, so selectedGranularity is HOURLY after construction.
        updateGranularityButtons();
    }

    private final Map<Granularity, ToggleButton> buttonMap = new HashMap<>();

    private final CrmCalendarPicker datePicker;

    public final CrmCalendarPicker getDatePicker() {
        return datePicker;
    }

    private final CrmDateRangePicker dateRangePicker;

    public final CrmDateRangePicker getDateRangePicker() {
        return dateRangePicker;
    }

    private final ObservableList<DateRangePreset> presets = FXCollections.observableArrayList();

    public final ObservableList<DateRangePreset> getPresets() {
        return presets;
    }

    private void updateGranularityButtons() {
        // Removes only the granularity buttons, so any other buttons a caller added stay at the
        // front. The supported ones are re-added in enum order, so a supported list of [YEARLY,
        // DAILY] yields DAILY then YEARLY.
        getButtons().removeAll(buttonMap.values());
        boolean success = false;
        // Read before the loop, because selecting a button below runs its listener and can
        // overwrite selectedGranularity.
        Granularity currentGranularity = getSelectedGranularity();
        for (Granularity g : Granularity.values()) {
            if (getSupportedGranularities().contains(g)) {
                ToggleButton button = buttonMap.get(g);
                // Can now restore previous button selection (otherwise defaults to first button)
                if (Objects.equals(currentGranularity, g)) {
                    button.setSelected(true);
                    success = true;
                }
                getButtons().add(button);
            }
        }

        // If the previous choice is null or no longer supported, the first entry of getButtons is
        // selected. For example, with HOURLY selected and support changed to [WEEKLY, MONTHLY],
        // WEEKLY gets selected. With no buttons, nothing is selected and selectedGranularity keeps
        // its old value.
        if (!success || currentGranularity == null) {
            if (!getButtons().isEmpty()) {
                getButtons().getFirst().setSelected(true);
            }
        }
    }

    /**
     * Chooses which picker is shown; NONE also hides the divider.
     */
    public enum DateMode {
        NONE, DATE, DATE_RANGE, YEAR_MONTH
    }

    private final ListProperty<Node> leftItems =
        new SimpleListProperty<>(this, "leftItems", FXCollections.observableArrayList());

    public ObservableList<Node> getLeftItems() {
        return leftItems.get();
    }

    public ListProperty<Node> leftItemsProperty() {
        return leftItems;
    }

    public void setLeftItems(ObservableList<Node> leftItems) {
        this.leftItems.set(leftItems);
    }

    private final ListProperty<Node> rightItems =
        new SimpleListProperty<>(this, "rightItems", FXCollections.observableArrayList());

    public ObservableList<Node> getRightItems() {
        return rightItems.get();
    }

    public ListProperty<Node> rightItemsProperty() {
        return rightItems;
    }

    public void setRightItems(ObservableList<Node> rightItems) {
        this.rightItems.set(rightItems);
    }

    private final ListProperty<ToggleButton> buttons =
        new SimpleListProperty<>(this, "buttons", FXCollections.observableArrayList());

    public ObservableList<ToggleButton> getButtons() {
        return buttons.get();
    }

    public ListProperty<ToggleButton> buttonsProperty() {
        return buttons;
    }

    public void setButtons(ObservableList<ToggleButton> buttons) {
        this.buttons.set(buttons);
    }

    /**
     * Starts in DATE mode, so the single-date picker is shown by default.
     */
    private final ObjectProperty<DateMode> dateMode = new SimpleObjectProperty<>(this, "dateMode", DateMode.DATE);

    public DateMode getDateMode() {
        return dateMode.get();
    }

    public ObjectProperty<DateMode> dateModeProperty() {
        return dateMode;
    }

    public void setDateMode(DateMode dateMode) {
        this.dateMode.set(dateMode);
    }

    /**
     * The default values of yearMonth, dateRange and date are taken from the current date when the
     * view is constructed.
     */
    private final ObjectProperty<YearMonth> yearMonth = new SimpleObjectProperty<>(this, "yearMonth", YearMonth.now());

    public YearMonth getYearMonth() {
        return yearMonth.get();
    }

    public ObjectProperty<YearMonth> yearMonthProperty() {
        return yearMonth;
    }

    public void setYearMonth(YearMonth yearMonth) {
        this.yearMonth.set(yearMonth);
    }

    /**
     * Defaults to a one-day range of today.
     */
    private final ObjectProperty<DateRange> dateRange = new SimpleObjectProperty<>(this, "dateRange", new DateRange(LocalDate.now(), LocalDate.now()));

    public DateRange getDateRange() {
        return dateRange.get();
    }

    public ObjectProperty<DateRange> dateRangeProperty() {
        return dateRange;
    }

    public void setDateRange(DateRange dateRange) {
        this.dateRange.set(dateRange);
    }

    private final ObjectProperty<LocalDate> date = new SimpleObjectProperty<>(this, "date", LocalDate.now());

    public LocalDate getDate() {
        return date.get();
    }

    public ObjectProperty<LocalDate> dateProperty() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date.set(date);
    }

    /**
     * Starts with every Granularity supported.
     */
    private final ListProperty<Granularity> supportedGranularities =
        new SimpleListProperty<>(this, "granularities", FXCollections.observableArrayList(Granularity.values()));

    public ObservableList<Granularity> getSupportedGranularities() {
        return supportedGranularities.get();
    }

    public ListProperty<Granularity> supportedGranularitiesProperty() {
        return supportedGranularities;
    }

    public void setSupportedGranularities(ObservableList<Granularity> supportedGranularities) {
        this.supportedGranularities.set(supportedGranularities);
    }

    private final ObjectProperty<Granularity> selectedGranularity =
        new SimpleObjectProperty<>(this, "selectedGranularity");

    public Granularity getSelectedGranularity() {
        return selectedGranularity.get();
    }

    public ObjectProperty<Granularity> selectedGranularityProperty() {
        return selectedGranularity;
    }

    /**
     * Nothing in this class listens to this property, so setting it directly does not select a
     * button until updateGranularityButtons next runs.
     */
    public void setSelectedGranularity(Granularity selectedGranularity) {
        this.selectedGranularity.set(selectedGranularity);
    }
}
