/*
 * Lays out one register box per key of the container's readings map in a two-column tile pane and
 * combines their validity into the container's valid flag. registerUIMap ties each MeterRegister
 * to its box. A map-change listener adds and removes boxes as keys come and go, and each box
 * writes its edits back into the shared readings and multipliers maps. Validation checks each
 * register's multiplier and value against the container's already-existing active meter readings
 * dated before and after the reference date. It runs at construction, when the reference date
 * changes, on every map change and on every value or multiplier edit.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.model.LocalMeterReadingStatus;
import uk.co.pelmedor.crm.user.management.service.model.MeterReading;
import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;
import uk.co.pelmedor.desktop.crmshell.view.MeterRegisterView;
import uk.co.pelmedor.desktop.crmshell.view.MeterRegisterViewContainer;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public class MeterRegisterViewContainerSkin extends SkinBase<MeterRegisterViewContainer> {

    /**
     * Example: a register declaring 3 digits still shows 5 digit boxes, while one declaring 8
     * shows 8.
     */
    private static final int MINIMUM_NUMBER_OF_REGISTER_DIGITS_TO_SHOW = 5;
    /**
     * Keys are looked up through MeterRegister's equals and hashCode, the same way the readings
     * map finds them.
     */
    private final Map<MeterRegister, RegisterUI> registerUIMap = new HashMap<>();

    public MeterRegisterViewContainerSkin(MeterRegisterViewContainer container) {
        super(container);

        // Create the child panes
        TilePane registerContainer = new TilePane(10, 10);
        registerContainer.setPrefColumns(2);
        registerContainer.getStyleClass().add("register-container");
        Hyperlink resetLink = new Hyperlink();
        resetLink.textProperty().bind(Bindings.createStringBinding(() -> container.isShowMultiplier() ? "Hide Reset Counter" :
                "Show Reset Counter", container.showMultiplierProperty()));
        resetLink.setOnAction(evt -> container.setShowMultiplier(!container.isShowMultiplier()));
        resetLink.setMinWidth(Double.NEGATIVE_INFINITY);

        getChildren().add(registerContainer);

        // Listen to changes to readings that occur and ensure the meter reading fields are amended correctly
        MapChangeListener<? super MeterRegister, ? super Long> mapChangeListener = change -> {
            MeterRegister register = change.getKey();
            RegisterUI registerUI = registerUIMap.get(register);
            // Update the existing register view or add a new one to the UI
            if (change.wasAdded()) {
                if (registerUI != null) {
                    registerUI.getRegisterView().setValue(change.getValueAdded());
                } else {
                    // The new box reads its starting value from the readings map itself, which
                    // already holds the added entry when the listener fires.
                    registerUI = new RegisterUI(register);
                    registerUIMap.put(register, registerUI);
                    registerContainer.getChildren().add(registerUI);
                }
            } else if (change.wasRemoved()) {
                registerContainer.getChildren().remove(registerUIMap.get(register));
                registerUIMap.remove(register);
            }
            // Revalidates every box after any change, so the container flag also reflects added
            // and removed registers.
            updateValidFlag();
        };
        container.readingsProperty().addListener(mapChangeListener);

        // Load the existing meter readings
        ObservableMap<MeterRegister, Long> readings = container.getReadings();
        readings.keySet().forEach(register -> {
            RegisterUI registerUI = new RegisterUI(register);
            registerUIMap.put(register, registerUI);
            registerContainer.getChildren().add(registerUI);
        });

        // Every check compares reading dates with the reference date, so a new date can change the
        // result for every register.
        container.referenceDateProperty().addListener(it -> updateValidFlag());

        updateValidFlag();
    }

    /**
     * Validates every box first and only then reads their flags, so the result is never based on a
     * stale check. An empty map leaves the container valid. With a null reference date, validate
     * changes nothing, so each box keeps its previous flag, and that flag starts out false.
     */
    private void updateValidFlag() {
        // Call validate on all the registers to update their valid flags
        for (RegisterUI ui : registerUIMap.values()) {
            ui.validate();
        }

        // Now set this container as valid if all the child registers are valid
        for (RegisterUI ui : registerUIMap.values()) {
            if (!ui.isValid()) {
                getSkinnable().setValid(false);
                return;
            }
        }

        getSkinnable().setValid(true);
    }

    /**
     * The editable view, title and validation message for one register. It reads and writes the
     * enclosing skin's container maps and keeps its own valid flag.
     */
    class RegisterUI extends VBox {

        private final MeterRegisterView registerView;
        private final Label validationMessageLabel;
        private final MeterRegister register;

        public RegisterUI(MeterRegister register) {
            this.register = register;
            getStyleClass().add("register-box");

            MeterRegisterViewContainer container = getSkinnable();
            Label label = new Label("Register " + register.getRegisterId());

            ObservableMap<MeterRegister, Long> readings = container.getReadings();
            ObservableMap<MeterRegister, Integer> multipliers = container.getMultipliers();
            registerView = new MeterRegisterView();
            registerView.editableProperty().bind(container.editableProperty());
            registerView.setMeterRegister(register);
            // The view shows at least the minimum number of digits, even when the register
            // declares fewer.
            registerView.setNumberOfDigits(Math.max(MINIMUM_NUMBER_OF_REGISTER_DIGITS_TO_SHOW, register.getNumberOfRegisterDigits()));
            // A register with no stored reading starts at 0, and one with no stored multiplier
            // starts at multiplier 0.
            registerView.setValue(readings.getOrDefault(register, 0L));
            registerView.setMultiplier(multipliers.getOrDefault(register, 0));
            registerView.showMultiplierProperty().bind(getSkinnable().showMultiplierProperty());

            // An edit is written into the shared map first, which also fires the container's map
            // listener, and then this box and the whole container are revalidated.
            registerView.valueProperty().addListener(it -> {
                readings.put(register, registerView.getValue());
                validate();
                MeterRegisterViewContainerSkin.this.updateValidFlag();
            });
            registerView.multiplierProperty().addListener(it -> {
                multipliers.put(register, registerView.getMultiplier());
                validate();
                MeterRegisterViewContainerSkin.this.updateValidFlag();
            });

            validationMessageLabel = new Label("");
            validationMessageLabel.getStyleClass().add("validation-message");

            getChildren().setAll(label, registerView, validationMessageLabel);

            validate();
        }

        public MeterRegisterView getRegisterView() {
            return registerView;
        }

        /**
         * Starts false, so a box stays invalid until a validate call with a non-null reference
         * date passes.
         */
        private final BooleanProperty valid = new SimpleBooleanProperty(this, "valid", false);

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
         * Runs two passes over the container's existing readings, and only ACTIVE readings
         * strictly before or strictly after the reference date take part. The first pass rejects a
         * multiplier that is out of step with those dates. The second pass takes the value bounds
         * from readings that share the current multiplier. Readings dated exactly on the reference
         * date are ignored by both passes.
         */
        public void validate() {
            // The bounds start fully open, so a register with no matching readings accepts any
            // value of 0 or more.
            long maxPreviousReading = 0;
            long minNextReading = Long.MAX_VALUE;

            LocalDate referenceDate = getSkinnable().getReferenceDate();
            // Without a reference date, neither the message nor the valid flag is touched.
            if (referenceDate == null) {
                return;
            }
            ObservableList<? extends MeterReading> alreadyExistingMeterReadings = getSkinnable().getAlreadyExistingMeterReadings();

            // Check multipliers are valid
            try {
                // Example: an earlier reading for this register with multiplier "2.0" parses to 2.
                // Against a current multiplier of 1, it fails with "Multiplier too low for date".
                // A later reading with a multiplier below the current one fails with "too high".
                // Blank multipliers are skipped in this pass.
                for (MeterReading<?> meterReading : alreadyExistingMeterReadings) {
                    // We only want to consider active meter reading statuses
                    if (meterReading.getLocalMeterReadingStatus().equals(LocalMeterReadingStatus.ACTIVE) && meterReading.getReadingDateAndTime().toLocalDate().isBefore(referenceDate)) {
                        List<RegisterReading> registerReadings = meterReading.getRegisterReadings();
                        Optional<RegisterReading> registerReadingOptional = registerReadings.stream()
                                .filter(reading -> reading.getRegisterId().equals(register.getRegisterId()) &&
                                        StringUtils.isNotBlank(reading.getRegisterMultiplier()) &&
                                        Double.valueOf(reading.getRegisterMultiplier()).intValue() > registerView.getMultiplier())
                                .findFirst();

                        if (registerReadingOptional.isPresent()) {
                            validationMessageLabel.setText("Multiplier too low for date");
                            valid.set(false);
                            return;
                        }
                    } else if (meterReading.getLocalMeterReadingStatus().equals(LocalMeterReadingStatus.ACTIVE) && meterReading.getReadingDateAndTime().toLocalDate().isAfter(referenceDate)) {
                        List<RegisterReading> registerReadings = meterReading.getRegisterReadings();
                        Optional<RegisterReading> registerReadingOptional = registerReadings.stream()
                                .filter(reading -> reading.getRegisterId().equals(register.getRegisterId()) &&
                                        StringUtils.isNotBlank(reading.getRegisterMultiplier()) &&
                                        Double.valueOf(reading.getRegisterMultiplier()).intValue() < registerView.getMultiplier())
                                .findFirst();

                        if (registerReadingOptional.isPresent()) {
                            validationMessageLabel.setText("Multiplier too high for date");
                            valid.set(false);
                            return;
                        }
                    }
                }
            } catch (NumberFormatException ex) {
                // A non-numeric multiplier ends the whole multiplier pass, because the catch sits
                // outside the loop. The range check below still runs.
                LoggingDomain.VIEW.error("error while parsing meter register multiplier value", ex);
            }

            // Check that we are in the correct range for the value of the register
            for (MeterReading<?> meterReading : alreadyExistingMeterReadings) {
                // We only want to consider active meter reading statuses
                if (meterReading.getLocalMeterReadingStatus().equals(LocalMeterReadingStatus.ACTIVE) && meterReading.getReadingDateAndTime().toLocalDate().isBefore(referenceDate)) {
                    List<RegisterReading> registerReadings = meterReading.getRegisterReadings();
                    Optional<RegisterReading> registerReadingOptional = registerReadings.stream()
                            .filter(reading -> {
                                int multiplier = 0;
                                if (StringUtils.isNotBlank(reading.getRegisterMultiplier())) {
                                    multiplier = Double.valueOf(reading.getRegisterMultiplier()).intValue();
                                }
                                return reading.getRegisterId().equals(register.getRegisterId()) &&
                                        multiplier == registerView.getMultiplier();
                            }).findFirst();

                    if (registerReadingOptional.isPresent()) {
                        maxPreviousReading = (long) Math.max(maxPreviousReading, registerReadingOptional.get().getRegisterReading());
                    }
                } else if (meterReading.getLocalMeterReadingStatus().equals(LocalMeterReadingStatus.ACTIVE) && meterReading.getReadingDateAndTime().toLocalDate().isAfter(referenceDate)) {
                    List<RegisterReading> registerReadings = meterReading.getRegisterReadings();
                    Optional<RegisterReading> registerReadingOptional = registerReadings.stream()
                            .filter(reading -> {
                                int multiplier = 0;
                                if (StringUtils.isNotBlank(reading.getRegisterMultiplier())) {
                                    multiplier = Double.valueOf(reading.getRegisterMultiplier()).intValue();
                                }
                                return reading.getRegisterId().equals(register.getRegisterId()) &&
                                        multiplier == registerView.getMultiplier();
                            }).findFirst();

                    if (registerReadingOptional.isPresent()) {
                        minNextReading = (long) Math.min(minNextReading, registerReadingOptional.get().getRegisterReading());
                    }
                }
            }
            // Both bounds are inclusive. Example: earlier readings 1200 and 1500 and a later
            // reading 2000 give the range 1500 to 2000. A value of 1400 shows "Must be >= 1500",
            // 2100 shows "Must be <= 2000", and 1700 clears the message and sets the flag to
            // valid.
            if (registerView.getValue() < maxPreviousReading) {
                validationMessageLabel.setText("Must be >= " + maxPreviousReading);
                valid.set(false);
            } else if (registerView.getValue() > minNextReading) {
                validationMessageLabel.setText("Must be <= " + minNextReading);
                valid.set(false);
            } else {
                validationMessageLabel.setText("");
                valid.set(true);
            }
        }

    }
}
