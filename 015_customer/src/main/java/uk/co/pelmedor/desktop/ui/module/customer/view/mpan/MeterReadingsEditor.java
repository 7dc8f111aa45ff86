/*
 * An abstract JavaFX editor pane for entering one new meter reading against a meter's existing
 * readings. A single listener on the readings list, the reading date and the new reading rebuilds
 * a small working list: the new reading plus its nearest active neighbours in time. That rebuild
 * records the neighbours as the successor and predecessor, and hands the predecessor to the
 * subclass's updateMultiplier. The working list is filtered and shown newest-first in a paging
 * list view on the first tab, and the second tab edits a comment that is copied onto the new
 * reading. The valid and errorMessage properties hold the validation state shown in the error
 * label.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import com.dlsc.gemsfx.ResizableTextArea;
import com.dlsc.gemsfx.util.SimpleStringConverter;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.RegistrableMeasurementPoint;
import uk.co.pelmedor.crm.user.management.service.model.LocalMeterReadingStatus;
import uk.co.pelmedor.crm.user.management.service.model.MeterReading;
import uk.co.pelmedor.crm.user.management.service.model.ReadingType;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalMeterReading;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.controls.Tab;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithTabs;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

/**
 * R is the measurement point type and T the reading type tied to it. Subclasses supply validate
 * and updateMultiplier.
 */
public abstract class MeterReadingsEditor<R extends RegistrableMeasurementPoint, T extends MeterReading<R>> extends SectionPaneWithTabs {

    /**
     * Displays sortedList, which wraps filteredInternalReadingsList, so its items change only
     * through updateInternalList and the filter predicate.
     */
    private final AdvancedItemPagingListView<T> meterReadingsListView = new AdvancedItemPagingListView<>();

    /**
     * Rebuilt from scratch by updateInternalList and holds at most three readings in the order
     * successor, new reading, predecessor.
     */
    private final ObservableList<T> internalReadingsList = FXCollections.observableArrayList();
    /**
     * Its predicate is set once by updateFilterPredicate and hides Type D traditional readings and
     * readings whose local status is DELETED, HIDDEN or OVERRIDDEN.
     */
    private final FilteredList<T> filteredInternalReadingsList = new FilteredList<>(internalReadingsList);

    protected MeterReadingsEditor() {
        getStyleClass().add("meter-reading-editor");

        // One listener is shared by three sources, so any change to the reading contents, the date
        // or the new reading rebuilds the working list. The first registration is on the list
        // instance held by the meterReadings property at construction time.
        InvalidationListener updateInternalListListener = it -> updateInternalList();
        getMeterReadings().addListener(updateInternalListListener);
        readingDateProperty().addListener(updateInternalListListener);
        newReadingProperty().addListener(updateInternalListListener);

        CrmCalendarPicker datePicker = new CrmCalendarPicker();
        ComboBox<ReadingType> readingTypeComboBox = new ComboBox<>();

        // Picking a date writes readingDate, which triggers a rebuild that re-stamps the new
        // reading's time and may change its neighbours.
        datePicker.valueProperty().bindBidirectional(readingDateProperty());

        ResizableTextArea informationTextArea = new ResizableTextArea();
        informationTextArea.textProperty().bindBidirectional(informationProperty());

        VBox.setVgrow(readingTypeComboBox, Priority.ALWAYS);

        readingTypeComboBox.valueProperty().bindBidirectional(readingTypeProperty());
        readingTypeComboBox.setMaxWidth(Double.MAX_VALUE);
        readingTypeComboBox.getItems().setAll(ReadingType.values());
        readingTypeComboBox.setConverter(new SimpleStringConverter<>(type -> type.getDescription()));

        SortedList<T> sortedList = new SortedList<>(filteredInternalReadingsList);
        // Newest first, the same order updateInternalList uses to find neighbours, so the
        // successor is drawn above the new reading and the predecessor below it.
        sortedList.setComparator(Comparator.comparing(MeterReading<R>::getReadingDateAndTime).reversed());
        getMeterReadingsListView().setItems(sortedList);

        Label dateLabel = new Label("Date:");
        Label readingTypeLabel = new Label("Type:");
        Label meterReadingsLabel = new Label("Readings:");

        dateLabel.setMinWidth(Region.USE_PREF_SIZE);
        readingTypeLabel.setMinWidth(Region.USE_PREF_SIZE);
        meterReadingsLabel.setMinWidth(Region.USE_PREF_SIZE);

        dateLabel.getStyleClass().add("title");
        readingTypeLabel.getStyleClass().add("title");
        meterReadingsLabel.getStyleClass().add("title");

        HBox headerBox = new HBox(dateLabel, datePicker, readingTypeLabel, readingTypeComboBox);
        headerBox.getStyleClass().add("header-box");

        CheckBox showResetCountersCheckBox = new CheckBox("Show reset counters");
        showResetCountersCheckBox.selectedProperty().bindBidirectional(showResetCountersProperty());
        showResetCountersCheckBox.setMaxWidth(Double.MAX_VALUE);
        showResetCountersCheckBox.setAlignment(Pos.CENTER_RIGHT);

        // we use a label to show all validation errors
        Label errorLabel = new Label();
        errorLabel.getStyleClass().add("error-label");
        errorLabel.textProperty().bind(errorMessageProperty());
        errorLabel.setMaxWidth(Double.MAX_VALUE);
        errorLabel.setWrapText(true);
        errorLabel.setMinHeight(Region.USE_PREF_SIZE);
        // The label is shown and takes layout space whenever the message is non-null, including an
        // empty string; only null hides it.
        errorLabel.visibleProperty().bind(errorLabel.textProperty().isNotNull());
        errorLabel.managedProperty().bind(errorLabel.textProperty().isNotNull());

        Tab tab1 = new Tab("Readings");
        Tab tab2 = new Tab("Comment");

        // Reporting a horizontal content bias makes the parent compute height from width. Together
        // with fitToWidth and fitToHeight, this lets the list view fill the viewport instead of
        // scrolling sideways.
        ScrollPane scrollPane = new ScrollPane(meterReadingsListView) {
            @Override
            public Orientation getContentBias() {
                return Orientation.HORIZONTAL;
            }
        };
        scrollPane.setFitToHeight(true);
        scrollPane.setFitToWidth(true);
        VBox vBox = new VBox(headerBox, showResetCountersCheckBox, scrollPane, errorLabel);
        vBox.getStyleClass().add("readings-box");

        // Runs only when the meter changes, so tab1 carries no meter number until the first
        // setMeter call. Electricity meters are labelled MPAN and all others MPRN, both using
        // getMprn.
        meterProperty().addListener(it -> {
            R meter = getMeter();
            if (meter instanceof ElectricityMeter) {
                tab1.setName("MPAN: " + getMeter().getMprn());
            } else {
                tab1.setName("MPRN: " + getMeter().getMprn());
            }
        });

        tab1.setContent(vBox);
        tab2.setContent(informationTextArea);

        getTabs().setAll(tab1, tab2);

        // The filter does not depend on any property, so it is installed once and never replaced.
        updateFilterPredicate();

        readingTypeProperty().addListener(it -> updateReadingType());
        newReadingProperty().addListener(it -> {
            updateReadingType();
            updateInformation();
        });
        // The initial calls apply the default reading type and comment to a new reading that is
        // already present. The listeners only cover later changes.
        updateReadingType();

        informationProperty().addListener(it -> updateInformation());
        updateInformation();

        validProperty().addListener(it -> LoggingDomain.VIEW.debug("meter editor valid flag: " + isValid()));
        errorMessageProperty().addListener(it -> LoggingDomain.VIEW.debug("meter editor error message: " + getErrorMessage()));

    }

    /**
     * Not invoked from this class; subclasses decide when it runs and report through setValid and
     * setErrorMessage.
     */
    protected abstract void validate();

    private final BooleanProperty valid = new SimpleBooleanProperty(this, "valid");

    public boolean isValid() {
        return valid.get();
    }

    public BooleanProperty validProperty() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid.set(valid);
    }

    /**
     * Bound into the error label's text, so null hides the label and any other value shows it.
     */
    private final StringProperty errorMessage = new SimpleStringProperty(this, "errorMessage");

    public String getErrorMessage() {
        return errorMessage.get();
    }

    public StringProperty errorMessageProperty() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage.set(errorMessage);
    }

    private final BooleanProperty showResetCounters = new SimpleBooleanProperty(this, "showResetCounters");

    public boolean isShowResetCounters() {
        return showResetCounters.get();
    }

    public BooleanProperty showResetCountersProperty() {
        return showResetCounters;
    }

    public void setShowResetCounters(boolean showResetCounters) {
        this.showResetCounters.set(showResetCounters);
    }

    /**
     * Copies the comment text onto the new reading. Does nothing while there is no new reading;
     * the text is applied again whenever a new reading is set.
     */
    private void updateInformation() {
        T newReading = getNewReading();
        if (newReading != null) {
            newReading.setAdditionalInformation(getInformation());
        }
    }

    /**
     * Writes the selected type onto every register reading of the new reading, then refreshes the
     * list view. The refresh is needed because these field changes are not observable by the
     * cells, and it runs even when there is no new reading.
     */
    private void updateReadingType() {
        T newReading = getNewReading();
        if (newReading != null) {
            newReading.getRegisterReadings().forEach(r -> r.setReadingType(getReadingType()));
        }

        meterReadingsListView.refresh();
    }

    /**
     * <p>
     * The reading which was added by the user.
     * </p>
     */
    private final ObjectProperty<T> newReading = new SimpleObjectProperty<>(this, "newReading");

    public T getNewReading() {
        return newReading.get();
    }

    public ObjectProperty<T> newReadingProperty() {
        return newReading;
    }

    public void setNewReading(T newReading) {
        this.newReading.set(newReading);
    }


    /**
     * <p> The reading that precedes the new reading in time.
     * May be <code>null</code>. </p>
     */
    private final ObjectProperty<T> predecessorReading = new SimpleObjectProperty<>(this, "previousReading");

    public T getPredecessorReading() {
        return predecessorReading.get();
    }

    public ObjectProperty<T> predecessorReadingProperty() {
        return predecessorReading;
    }

    public void setPredecessorReading(T predecessorReading) {
        this.predecessorReading.set(predecessorReading);
    }

    /**
     * <p> The reading that succeeds the new reading in time.
     * May be <code>null</code>. </p>
     */
    private final ObjectProperty<T> successorReading = new SimpleObjectProperty<>(this, "successorReading");

    public T getSuccessorReading() {
        return successorReading.get();
    }

    public ObjectProperty<T> successorReadingProperty() {
        return successorReading;
    }

    public void setSuccessorReading(T successorReading) {
        this.successorReading.set(successorReading);
    }

    // ********************** Readings listview management *********************** //

    private void updateFilterPredicate() {
        // Existing readings reaching this list are already ACTIVE, so the status test mainly
        // decides whether the new reading is shown. A Type D neighbour can still be chosen as
        // predecessor by updateInternalList yet not be displayed here.
        filteredInternalReadingsList.setPredicate(reading -> {
            LocalMeterReadingStatus localMeterReadingStatus = reading.getLocalMeterReadingStatus();

            if (reading instanceof TraditionalMeterReading) {
                TraditionalMeterReading traditionalMeterReading = (TraditionalMeterReading) reading;
                ReadingType readingType = traditionalMeterReading.getReadingType();
                if (readingType != null && readingType.equals(ReadingType.D)) {
                    return false;
                }
            }

            switch (localMeterReadingStatus) {
                case DELETED:
                case HIDDEN:
                case OVERRIDDEN:
                    return false;
                default:
                    return true;
            }
        });
    }

    /**
     * Works on a copy so the caller's list is never reordered. Only ACTIVE readings take part in
     * finding neighbours.
     */
    private void updateInternalList() {
        List<T> list = new ArrayList();
        list.addAll(getMeterReadings());

        // filter out non-active readings before determining the preceeding
        // and succeeding reading
        list.removeIf(reading -> !reading.getLocalMeterReadingStatus().equals(LocalMeterReadingStatus.ACTIVE));

        // Without a new reading there is nothing to place; the list is rebuilt once one is set.
        T newReading = getNewReading();
        // With no new reading, the working list and the predecessor and successor keep whatever
        // the previous rebuild left in them.
        if (newReading == null) {
            return;
        }
        // Stamps the new reading with a London-zoned time derived by TimeUtils from the selected
        // date, so it can be compared with existing readings.
        ZonedDateTime readingDateAndTime = TimeUtils.LondonTime.currentOnDate(getReadingDate());
        newReading.setReadingDateAndTime(readingDateAndTime);

        // ensure that the reading which is being malipulated by the user is up
        // to date
        newReading.getRegisterReadings().forEach(reading -> {
            // Register readings get the same timestamp as their parent, keeping them consistent
            // with the date shown.
            reading.setReadingDateTime(readingDateAndTime);
        });
        list.add(newReading);

        // List.sort is stable and the new reading was appended last. When an existing reading has
        // exactly the same time, the new reading lands after it and that reading becomes the
        // successor.
        list.sort(Comparator.comparing(MeterReading<R>::getReadingDateAndTime).reversed());

        int index = list.indexOf(newReading);

        internalReadingsList.clear();

        // Example: active readings on 1 Mar, 1 Feb and 1 Jan with a new reading on 15 Feb sort as
        // [1 Mar, 15 Feb, 1 Feb, 1 Jan]. The index is 1, so the successor is 1 Mar and the
        // predecessor 1 Feb. A new reading on 1 Apr gets index 0, the predecessor 1 Mar and no
        // successor.
        if (index == 0) {
            // the new reading is the latest one
            internalReadingsList.add(newReading);

            if (list.size() > 1) {
                // +1 should be either the predecessor reading, or a TYPE D reading
                T predecessorReading = list.get(1);
                internalReadingsList.add(predecessorReading);
                setPredecessorReading(predecessorReading);
                // Called only when a predecessor exists; when there is none the predecessor is
                // cleared and the multiplier hook is skipped.
                updateMultiplier(predecessorReading);
            } else {
                setPredecessorReading(null);
            }

            setSuccessorReading(null);
        } else {
            // there is a later reading
            T successorReading = list.get(index - 1);

            setSuccessorReading(successorReading);
            internalReadingsList.add(successorReading);

            internalReadingsList.add(newReading);

            // Checks that at least one older reading follows the new reading in the sorted list;
            // with the new reading last, there is no predecessor.
            if (list.size() > index + 1) {
                T predecessorReading = list.get(index + 1);

                internalReadingsList.add(predecessorReading);

                setPredecessorReading(predecessorReading);
                updateMultiplier(predecessorReading);
            } else {
                setPredecessorReading(null);
            }
        }

        getMeterReadingsListView().refresh();
    }

    /**
     * Called with the predecessor found by each rebuild that has one, after predecessorReading has
     * been set.
     */
    protected abstract void updateMultiplier(T predecessor);

    public AdvancedItemPagingListView<T> getMeterReadingsListView() {
        return meterReadingsListView;
    }

    // *********************************** properties ************************************* //
    private final StringProperty information = new SimpleStringProperty(this, "information");

    public String getInformation() {
        return information.get();
    }

    public StringProperty informationProperty() {
        return information;
    }

    public void setInformation(String information) {
        this.information.set(information);
    }

    /**
     * Starts as an empty list, so a rebuild before any readings are supplied places the new
     * reading alone.
     */
    private final ListProperty<T> meterReadings = new SimpleListProperty<>(this, "meterReadings", FXCollections.observableArrayList());

    public ObservableList<T> getMeterReadings() {
        return meterReadings.get();
    }

    public ListProperty<T> meterReadingsProperty() {
        return meterReadings;
    }

    public void setMeterReadings(ObservableList meterReadings) {
        this.meterReadings.set(meterReadings);
    }

    private final ObjectProperty<R> meter = new SimpleObjectProperty<>(this, "meter");

    public final R getMeter() {
        return meter.get();
    }

    public final ObjectProperty<R> meterProperty() {
        return meter;
    }

    public final void setMeter(R meter) {
        this.meter.set(meter);
    }

    /**
     * Defaults to the date when the editor is constructed.
     */
    private final ObjectProperty<LocalDate> readingDate = new SimpleObjectProperty<>(this, "readingDate", LocalDate.now());

    public LocalDate getReadingDate() {
        return readingDate.get();
    }

    public ObjectProperty<LocalDate> readingDateProperty() {
        return readingDate;
    }

    public void setReadingDate(LocalDate readingDate) {
        this.readingDate.set(readingDate);
    }

    /**
     * Defaults to type C, which the constructor's initial updateReadingType call applies to an
     * already present new reading.
     */
    private final ObjectProperty<ReadingType> readingType = new SimpleObjectProperty<>(this, "readingType", ReadingType.C);

    public ReadingType getReadingType() {
        return readingType.get();
    }

    public ObjectProperty<ReadingType> readingTypeProperty() {
        return readingType;
    }

    public void setReadingType(ReadingType readingType) {
        this.readingType.set(readingType);
    }

    private final ObjectProperty<ZonedDateTime> supplyStartDate = new SimpleObjectProperty<>(this, "supplyStartDate");

    public ZonedDateTime getSupplyStartDate() {
        return supplyStartDate.get();
    }

    public ObjectProperty<ZonedDateTime> supplyStartDateProperty() {
        return supplyStartDate;
    }

    public void setSupplyStartDate(ZonedDateTime supplyStartDate) {
        this.supplyStartDate.set(supplyStartDate);
    }
}
