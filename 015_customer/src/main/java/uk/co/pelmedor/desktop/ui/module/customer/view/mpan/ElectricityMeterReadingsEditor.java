/*
 * Provides the editor for a new traditional electricity reading, shown in a list beside
 * neighbouring readings of the same meter. The constructor installs a fresh
 * TraditionalMeterReading as the new reading, gives it one RegisterReading per meter register
 * whenever the meter changes, and keeps its reading type in step with the editor's. Each list item
 * draws one reading through a MeterRegisterViewContainer. Only the item holding the new reading is
 * editable, and its edits are written into the RegisterReading with the same register id, after
 * which validate() asks ReadingUtil for a message. updateMultiplier copies register multipliers
 * from an earlier reading into the new one, matching by register id.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;

import javafx.beans.InvalidationListener;
import javafx.collections.MapChangeListener;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalMeterReading;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.crmshell.view.MeterRegisterViewContainer;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class ElectricityMeterReadingsEditor extends MeterReadingsEditor<ElectricityMeter, TraditionalMeterReading> {

    /**
     * The new reading is set before any listener is added, so the meter listener and the item
     * views always find one. updateReadingType is also called once at the end, so the new reading
     * takes the current reading type without waiting for a change.
     */
    public ElectricityMeterReadingsEditor() {
        setNewReading(new TraditionalMeterReading());
        // Item views are inner-class instances, so each one reads this editor's meter, its
        // readings and its validity, and calls this editor's validate.
        getMeterReadingsListView().setItemViewFactory(view -> new ElectricityMeterReadingEditorItemView());

        // Each meter change appends one empty RegisterReading per register to the new reading and
        // refreshes the list so item views pick them up. The existing entries are cleared
        // first; the meter is assumed non-null here.
        meterProperty().addListener(it -> {
            final ElectricityMeter meter = getMeter();

            getNewReading().setMprn(meter.getMprn());
            getNewReading().getRegisterReadings().clear();

            // Each entry starts with only a register id. Its value and multiplier are filled in
            // later by item-view edits or by updateMultiplier.
            for (MeterRegister register : meter.getMeterRegisters()) {
                RegisterReading reading = new RegisterReading();
                reading.setRegisterId(register.getRegisterId());
                getNewReading().getRegisterReadings().add(reading);
            }

            // The new reading stays the same object and only its contents change, so the list is
            // refreshed explicitly to make item views rebuild from the new entries.
            getMeterReadingsListView().refresh();
        });

        // Update reading type
        readingTypeProperty().addListener(it -> updateReadingType());
        updateReadingType();
    }

    /**
     * Copies the editor's current reading type, which may be null, onto the new reading.
     */
    private void updateReadingType() {
        this.getNewReading().setReadingType(getReadingType());
    }

    /**
     * For each register of the meter, this finds the entry with the same register id in
     * previousReading and in the new reading, and copies the multiplier string only when both
     * exist, null included. Example: if the previous reading has register "01" with "10", the new
     * entry for "01" becomes "10". A register missing on either side is left unchanged. If ids
     * repeat, findAny may pick any one of the matches.
     */
    @Override
    protected void updateMultiplier(TraditionalMeterReading previousReading) {
        final ElectricityMeter meter = getMeter();

        final TraditionalMeterReading newReading = getNewReading();

        meter.getMeterRegisters().forEach(register -> {
            Optional<RegisterReading> optionalPreviousReading = previousReading.getRegisterReadings().stream().filter(registerReading -> registerReading.getRegisterId().equals(register.getRegisterId())).findAny();

            if (optionalPreviousReading.isPresent()) {
                Optional<RegisterReading> optionalReading = newReading.getRegisterReadings().stream().filter(registerReading -> registerReading.getRegisterId().equals(register.getRegisterId())).findAny();

                if (optionalReading.isPresent()) {
                    RegisterReading previousRegisterReading = optionalPreviousReading.get();
                    RegisterReading registerReading = optionalReading.get();

                    final String registerMultiplier = previousRegisterReading.getRegisterMultiplier();
                    registerReading.setRegisterMultiplier(registerMultiplier);

                    LoggingDomain.VIEW.debug("copied register multiplier from previous reading to new reading, value = " + registerMultiplier);
                }
            }
        });
    }

    /**
     * Item views call this after every edit of the new reading. Validity is reset first so that an
     * error from an earlier check cannot outlive it. A null or whitespace-only message from
     * ReadingUtil counts as valid, so "  " gives valid with no error message.
     */
    @Override
    protected void validate() {
        LoggingDomain.VIEW.debug("validating new meter reading values");

        final TraditionalMeterReading newReading = getNewReading();
        final TraditionalMeterReading predecessorReading = getPredecessorReading();
        final TraditionalMeterReading successorReading = getSuccessorReading();
        final LocalDate readingDate = getReadingDate();
        final ElectricityMeter meter = getMeter();

        // reset valid status to true and clear error message (no error)
        setValid(true);
        setErrorMessage(null);

        // obtain optional error message
        String message = ReadingUtil.validate(meter, readingDate, newReading, predecessorReading, successorReading);

        // set valid status if no validation error message was given
        boolean blank = StringUtils.isBlank(message);
        // Item views listen to validity and re-run updateView, which adds or removes the invalid
        // style on the new reading's item.
        setValid(blank);

        // set validator message to be shown in the UI
        setErrorMessage(blank ? null : message);
    }

    /**
     * Draws one reading as an arrow and a bracket next to a register container. The arrow and
     * bracket are bound to the container's editable flag, so they only appear on the new reading's
     * item.
     */
    public class ElectricityMeterReadingEditorItemView extends AdvancedItemView<TraditionalMeterReading, Status> {

        /**
         * These are the style classes updateView manages. All four are removed before the ones
         * that apply are added back, so an item reused for another reading keeps no stale styles.
         */
        private static final String NEW_READING = "new-reading";
        private static final String PREDECESSOR_READING = "predecessor-reading";
        private static final String SUCCESSOR_READING = "successor-reading";
        private static final String INVALID = "invalid";

        /**
         * Maps each MeterRegister to a reading value and to a multiplier. updateView writes both
         * maps for display, and the listeners below observe them for user edits.
         */
        private final MeterRegisterViewContainer<TraditionalMeterReading> meterRegisterViewContainer = new MeterRegisterViewContainer<>();

        /**
         * This is true only while updateView puts multipliers. It is reset in a finally block, so
         * a failure while parsing a multiplier cannot leave later edits ignored.
         */
        private boolean displayingMultipliers;

        public ElectricityMeterReadingEditorItemView() {
            // One shared listener rebuilds the whole view after any change to the meter, item,
            // reading type, validity or new reading.
            final InvalidationListener updateViewListener = it -> updateView();

            meterProperty().addListener(updateViewListener);

            itemProperty().addListener(updateViewListener);
            readingTypeProperty().addListener(updateViewListener);
            validProperty().addListener(updateViewListener);
            newReadingProperty().addListener(updateViewListener);

            // The multiplier inputs are shown only while the editor's show-reset-counters flag is
            // true.
            meterRegisterViewContainer.showMultiplierProperty().bind(showResetCountersProperty());

            meterRegisterViewContainer.getReadings().addListener((MapChangeListener<MeterRegister, Long>) change -> {

                // The comparison is by identity, so only the item holding the editor's new reading
                // writes values back; predecessor and successor items are never changed.
                if (getItem() == getNewReading()) {
                    if (change.wasAdded()) {
                        MeterRegister register = change.getKey();
                        Long valueAdded = change.getValueAdded();

                        Optional<RegisterReading> optionalReading = getItem().getRegisterReadings().stream().filter(reading -> reading.getRegisterId().equals(register.getRegisterId())).findAny();

                        if (optionalReading.isPresent()) {
                            RegisterReading registerReading = optionalReading.get();
                            registerReading.setRegisterReading(valueAdded);
                        }
                        // validate runs even when no entry with a matching register id was found.
                        validate();
                    }
                }

            });

            // Same as the readings listener, but for multipliers, which the reading model stores
            // as strings, e.g. 10 becomes "10". Puts made while updateView displays multipliers
            // are ignored.
            meterRegisterViewContainer.getMultipliers().addListener((MapChangeListener<MeterRegister, Integer>) change -> {

                if (getItem() == getNewReading() && !displayingMultipliers) {
                    if (change.wasAdded()) {
                        MeterRegister register = change.getKey();
                        Integer valueAdded = change.getValueAdded();

                        Optional<RegisterReading> optionalReading = getItem().getRegisterReadings().stream().filter(reading -> reading.getRegisterId().equals(register.getRegisterId())).findAny();

                        if (optionalReading.isPresent()) {
                            RegisterReading registerReading = optionalReading.get();
                            registerReading.setRegisterMultiplier(valueAdded.toString());
                        }
                        validate();
                    }
                }

            });

            // Column 0 grows and is right-aligned, so the arrow, bracket and registers are pushed
            // to the right edge of the item.
            ColumnConstraints col0 = new ColumnConstraints();
            col0.setHgrow(Priority.ALWAYS);
            col0.setHalignment(HPos.RIGHT);

            ColumnConstraints col1 = new ColumnConstraints();
            col1.setHalignment(HPos.RIGHT);

            ColumnConstraints col2 = new ColumnConstraints();
            col2.setHalignment(HPos.RIGHT);

            FontIcon arrowIcon = new FontIcon(MaterialDesign.MDI_ARROW_RIGHT_BOLD);
            arrowIcon.getStyleClass().add("arrow-icon");
            arrowIcon.visibleProperty().bind(meterRegisterViewContainer.editableProperty());

            Region bracketRegion = new Region();
            bracketRegion.getStyleClass().add("bracket-region");
            bracketRegion.visibleProperty().bind(meterRegisterViewContainer.editableProperty());
            GridPane.setFillHeight(bracketRegion, true);
            // The 10-pixel right margin separates the bracket from the register container.
            GridPane.setMargin(bracketRegion, new Insets(0, 10, 0, 0));

            getGridPane().getColumnConstraints().setAll(col0, col1, col2);
            getGridPane().add(arrowIcon, 0, 0);
            getGridPane().add(bracketRegion, 1, 0);
            getGridPane().add(meterRegisterViewContainer, 2, 0);

            // updateView sets a null frame title for readings that are neither new, predecessor
            // nor successor, so those items show no frame.
            showFrameProperty().bind(frameTitleProperty().isNotNull());
        }

        /**
         * Does nothing for an empty cell. The reading's role is chosen by identity against the
         * editor's new, predecessor and successor readings; for example, the predecessor gets
         * "Previous Reading", the predecessor-reading style and a read-only container.
         */
        private void updateView() {
            final TraditionalMeterReading reading = getItem();

            if (reading != null) {
                // clear all style classes affected by this method
                getStyleClass().removeAll(SUCCESSOR_READING, PREDECESSOR_READING, NEW_READING, INVALID);

                if (reading == getNewReading()) {
                    UIUtil.addClassIfAbsent(this, NEW_READING);

                    if (!isValid()) {
                        UIUtil.addClassIfAbsent(this, INVALID);
                    }

                    meterRegisterViewContainer.setEditable(true);
                    setSubtitle(getReadingType() != null ? getReadingType().getDescription() : "Unknown reading type / source");

                    // Title and supertitle are formatted from this one value, so the date and time
                    // shown for the new reading always agree.
                    ZonedDateTime dateTime = TimeUtils.LondonTime.currentOnDate(getReadingDate());
                    setTitle(DateTimeFormatters.Date.SHORT_FORMATTER.format(dateTime));
                    setSuperTitle(DateTimeFormatters.Time.SHORT_FORMATTER.format(dateTime));
                    setFrameTitle("New Reading");
                } else {
                    meterRegisterViewContainer.setEditable(false);
                    setSubtitle(reading.getReadingType() != null ? reading.getReadingType().getDescription() : "Unknown reading type / source");
                    setTitle(DateTimeFormatters.Date.SHORT_FORMATTER.format(reading.getReadingDateAndTime()));
                    setSuperTitle(DateTimeFormatters.Time.SHORT_FORMATTER.format(reading.getReadingDateAndTime()));

                    if (reading == getPredecessorReading()) {
                        setFrameTitle("Previous Reading");
                        UIUtil.addClassIfAbsent(this, PREDECESSOR_READING);
                    } else if (reading == getSuccessorReading()) {
                        setFrameTitle("Next Reading");
                        UIUtil.addClassIfAbsent(this, SUCCESSOR_READING);
                    } else {
                        // Readings with no special role get no frame title and no role style
                        // class.
                        setFrameTitle(null);
                    }
                }

                // read register readings and apply to view
                List<RegisterReading> registerReadings = reading.getRegisterReadings();

                ElectricityMeter meter = getMeter();
                // Registers with no matching entry are skipped, so the container's maps are not
                // updated for them.
                if (meter != null) {
                    for (MeterRegister register : meter.getMeterRegisters()) {

                        Optional<RegisterReading> optionalReading = registerReadings.stream().filter(r -> r.getRegisterId().equals(register.getRegisterId())).findAny();

                        if (optionalReading.isPresent()) {
                            RegisterReading registerReading = optionalReading.get();
                            meterRegisterViewContainer.getReadings().put(register, ((long) registerReading.getRegisterReading()));

                            final String registerMultiplier = registerReading.getRegisterMultiplier();

                            // The flag is raised before the puts so the multiplier listener
                            // ignores them and does not write them back or validate.
                            displayingMultipliers = true;
                            try {
                                if (registerMultiplier != null) {
                                    // The stored string is parsed as a double and then truncated,
                                    // so "10" shows as 10 and "2.5" as 2. A null multiplier is
                                    // shown as 0.
                                    meterRegisterViewContainer.getMultipliers().put(register, Double.valueOf(registerMultiplier).intValue());
                                }
                                else {
                                    meterRegisterViewContainer.getMultipliers().put(register, 0);
                                }
                            } finally {
                                displayingMultipliers = false;
                            }
                        }
                    }
                }
            }
        }
    }
}
