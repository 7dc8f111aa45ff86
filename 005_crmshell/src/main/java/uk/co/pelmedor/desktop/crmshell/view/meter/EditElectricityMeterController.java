/*
 * Controller for the electricity meter edit form, filling its controls from an ElectricityMeter
 * and writing them back. FXML injects the controls and initialize wires them together. The three
 * industry agent search fields share one agents list that loadAgents fills asynchronously, and
 * their market roles follow the profile class. The meter type, measurement class and designation
 * boxes draw from filtered lists that auto-select a single remaining entry. load copies the
 * meter's string fields into the controls, parsing dates and optionally locking fields that
 * already hold values, and save reverses this into a meter object.
 */
package uk.co.pelmedor.desktop.crmshell.view.meter;

import com.dlsc.gemsfx.util.SimpleStringConverter;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.contract.management.model.IndustryAgentContractReference;
import uk.co.pelmedor.crm.market.model.EnergisationStatus;
import uk.co.pelmedor.crm.market.model.MarketRole;
import uk.co.pelmedor.crm.market.model.MeasurementClass;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeterType;
import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.crm.user.management.service.client.IndustryAgentServices;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.search.IndustryAgentSearchField;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public class EditElectricityMeterController implements Initializable {

    /**
     * Every date read from or written to the meter uses this eight-digit year, month, day form
     * with no separators.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");
    /**
     * Raw designation keys held by the MPAN designation box. COMMERCIAL is recognised only on
     * load, where it is shown as non-domestic.
     */
    private static final String DOMESTIC = "domestic";
    private static final String NONDOMESTIC = "nondomestic";
    private static final String COMMERCIAL = "commercial";

    @FXML
    private ComboBox<MeasurementClass> measurementClassComboBox;

    @FXML
    private ComboBox<String> mpanDesignationBox;

    @FXML
    private ComboBox<EnergisationStatus> energisationStatusBox;

    @FXML
    private ComboBox<ProfileClass> profileClassComboBox;
    @FXML
    private CrmCalendarPicker profileClassDatePicker;

    @FXML
    private TextField meterTimeSwitchClassField;

    @FXML
    private ComboBox<ElectricityMeterType> meterTypeComboBox;
    @FXML
    private CrmCalendarPicker meterInstallDatePicker;

    @FXML
    private TextField stdSettlementConfigField;

    @FXML
    private TextField lineLossFactorField;

    @FXML
    private IndustryAgentSearchField dataCollectorField;

    @FXML
    private IndustryAgentSearchField meterOperatorField;

    @FXML
    private IndustryAgentSearchField dataAggregatorField;

    @FXML
    private CrmCalendarPicker currentGspEffectiveFromDate;

    @FXML
    private CrmCalendarPicker energisationStatusDate;

    @FXML
    private CrmCalendarPicker meteredIndicatorEffectiveFromDate;

    @FXML
    private CrmCalendarPicker measurementClassDate;

    @FXML
    private CrmCalendarPicker sscDate;

    @FXML
    private CrmCalendarPicker mtcDate;

    @FXML
    private CrmCalendarPicker lineLossFactorDate;

    @Inject
    private CrmShell shell;
    @Inject
    private IndustryAgentServices industryAgentServices;
    /**
     * Shared by all three agent search fields, so the one asynchronous load in loadAgents fills
     * every field's suggestions at once.
     */
    private final ObservableList<IndustryAgentContractReference> agents = FXCollections.observableArrayList();

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        /*
         * Industry agent search field control(s)
         */
        meterOperatorField.setIndustryAgents(agents);
        dataCollectorField.setIndustryAgents(agents);
        dataAggregatorField.setIndustryAgents(agents);

        // Profile class PC_00 selects the half-hourly role, and any other value or no value
        // selects the non-half-hourly role. The binding recomputes on each profile class change,
        // so the field's role always follows the combo box; the two bindings below apply the same
        // rule.
        meterOperatorField.marketRoleProperty().bind(Bindings.createObjectBinding(() -> {
            if(ProfileClass.PC_00.equals(profileClassComboBox.getValue())) {
                return MarketRole.HH_METER_OPERATOR;
            } else {
                return MarketRole.NON_HH_METER_OPERATOR;
            }
        }, profileClassComboBox.valueProperty()));

        dataCollectorField.marketRoleProperty().bind(Bindings.createObjectBinding(() -> {
            if(ProfileClass.PC_00.equals(profileClassComboBox.getValue())) {
                return MarketRole.HH_DATA_COLLECTOR;
            } else {
                return MarketRole.NON_HH_DATA_COLLECTOR;
            }
        }, profileClassComboBox.valueProperty()));

        dataAggregatorField.marketRoleProperty().bind(Bindings.createObjectBinding(() -> {
            if(ProfileClass.PC_00.equals(profileClassComboBox.getValue())) {
                return MarketRole.HH_DATA_AGGREGATOR;
            } else {
                return MarketRole.NON_HH_DATA_AGGREGATOR;
            }
        }, profileClassComboBox.valueProperty()));
        /*
         * Energisation status combo box control(s)
         */
        energisationStatusBox.getItems().setAll(EnergisationStatus.values());
        // Shows each status as its enum name, a dash and its description.
        energisationStatusBox.setConverter(new SimpleStringConverter<>(
                it -> it.name() + " - " + it.getDescription(),
                null));

        /*
         * Profile class combo box control(s)
         */
        profileClassComboBox.getItems().setAll(ProfileClass.values());

        /*
         * Meter type combo box filtered list set listener control(s)
         */
        ObservableList<ElectricityMeterType> meterTypes = FXCollections.observableArrayList();
        // Copying the enum values into an observable list lets the FilteredList below wrap it.
        meterTypes.setAll(ElectricityMeterType.values());
        FilteredList<ElectricityMeterType> filteredMeterTypes = new FilteredList<>(meterTypes);
        // The predicate is rebuilt each time the profile class changes, which makes the
        // FilteredList apply it again. As written it accepts every type, so all meter types stay
        // listed.
        filteredMeterTypes.predicateProperty().bind(
                Bindings.createObjectBinding(() -> (Predicate<ElectricityMeterType>) meterType -> true,
                        profileClassComboBox.valueProperty()));

        filteredMeterTypes.addListener((ListChangeListener<? super ElectricityMeterType>) change -> {
            // When filtering leaves exactly one type, that type is selected automatically.
            // setValue is deferred with runLater so it runs after the list change event has been
            // delivered.
            if (filteredMeterTypes.size() == 1) {
                Platform.runLater(() -> meterTypeComboBox.setValue(filteredMeterTypes.getFirst()));
            }
        });

        meterTypeComboBox.setItems(filteredMeterTypes);

        /*
         * Measurement class combo box filtered list set listener control(s)
         */
        ObservableList<MeasurementClass> measurementClasses = FXCollections.observableArrayList();
        measurementClasses.setAll(MeasurementClass.values());
        FilteredList<MeasurementClass> filteredMeasurementClasses = new FilteredList<>(measurementClasses);
        filteredMeasurementClasses.predicateProperty().bind(Bindings
                .createObjectBinding(() -> (Predicate<MeasurementClass>) measurementClass -> true, profileClassComboBox
                        .valueProperty()));
        filteredMeasurementClasses.addListener((ListChangeListener<? super MeasurementClass>) change -> {
            // Unlike the meter type listener, the size check runs inside the deferred task, so it
            // sees the list as it is when the task runs, not at the moment of the change.
            Platform.runLater(() -> {
                if (filteredMeasurementClasses.size() == 1) {
                    measurementClassComboBox.setValue(filteredMeasurementClasses.getFirst());
                }
            });
        });

        measurementClassComboBox.setItems(filteredMeasurementClasses);
        // Displays a class as its class id, a dash and its description.
        measurementClassComboBox.setConverter(new SimpleStringConverter<>(is -> is.getClassId() + " - " + is.getDescription(), null));

        /*
         * MPAN designation combo box filtered list set listener control(s)
         */
        ObservableList<String> designationList = FXCollections.observableArrayList();
        // Only these two designations are offered; a commercial meter is mapped onto NONDOMESTIC
        // when loaded.
        designationList.setAll(DOMESTIC, NONDOMESTIC);
        FilteredList<String> filteredDesignationList = new FilteredList<>(designationList);
        filteredDesignationList.predicateProperty().bind(Bindings.createObjectBinding(() -> (Predicate<String>) s -> true,
                profileClassComboBox.valueProperty()));
        filteredDesignationList.addListener((ListChangeListener<? super String>) change -> {
            Platform.runLater(() -> {
                if (filteredDesignationList.size() == 1) {
                    mpanDesignationBox.setValue(filteredDesignationList.getFirst());
                }
            });
        });

        mpanDesignationBox.setItems(filteredDesignationList);
        // Maps the stored keys to display text; any other key shows as an empty string.
        mpanDesignationBox.setConverter(new SimpleStringConverter<>(ds -> {
            String designation;
            switch (ds) {
                case DOMESTIC:
                    designation = "Domestic";
                    break;
                case NONDOMESTIC:
                    designation = "Non Domestic";
                    break;
                default:
                    designation = "";
            }

            return designation;
        }, ""));

        // Started last, so every field already shares the agents list when the results arrive.
        loadAgents();
    }

    /**
     * Runs the lookup through the shell as a ServiceInvocation, showing the given message while it
     * runs. On success a non-null result replaces the whole agents list, which updates the three
     * search fields. A null result leaves the list untouched and shows a warning, while an empty
     * result raises no warning and simply empties the list.
     */
    private void loadAgents() {
        shell.execute(
                ServiceInvocation.create(
                                "Loading industry agents ...",
                                () -> industryAgentServices.getAllAgentReferences().execute())
                        .onSuccess(it -> {
                            if (it != null) {
                                this.agents.setAll(it);
                            } else {
                                shell.showWarning("Industry Agents Lookup", "No industry agents were found.");
                            }
                        }));
    }

    /**
     * Loads with every field left editable.
     */
    public void load(ElectricityMeter meter) {
        load(meter, false);
    }

    /**
     * Needs initialize to have run, since the controls and bindings must exist. Profile class is
     * set first, so the market role bindings and filtered lists already follow the meter's class
     * before the other fields are filled. With lockExistingFields true, a control is disabled only
     * when the meter already has a value for it, so blank fields stay editable.
     */
    public void load(ElectricityMeter meter, boolean lockExistingFields) {
        final String profileClass = meter.getProfileClass();

        // A blank profile class falls back to PC_00 and is never locked, even when
        // lockExistingFields is true.
        if (StringUtils.isNotBlank(profileClass)) {
            profileClassComboBox.setValue(ProfileClass.parse(profileClass));
            profileClassComboBox.setDisable(lockExistingFields);
        } else {
            // defaults to ProfileClass.PC_00 if empty
            profileClassComboBox.setValue(ProfileClass.PC_00);
        }

        meterTypeComboBox.setValue(meter.getMeterType());
        // Locked only when a type was actually set, so a missing type can still be chosen.
        meterTypeComboBox.setDisable(lockExistingFields && meterTypeComboBox.getValue() != null);

        // Null or blank dates are skipped, which leaves the picker's current value as it is; the
        // same holds for every date loaded below.
        Optional.ofNullable(meter.getProfileClassDate())
                .filter(StringUtils::isNotBlank)
                .ifPresent(date -> setDateValue(profileClassDatePicker, date, "error when parsing profile class date of electricity meter object"));

        Optional.ofNullable(meter.getMeterInstallDate())
                .filter(StringUtils::isNotBlank)
                .ifPresent(date -> setDateValue(meterInstallDatePicker, date, "error when parsing meter installation date of electricity meter object"));

        meterTimeSwitchClassField.setText(meter.getMeterTimeSwitchClass());
        stdSettlementConfigField.setText(meter.getStdSettlementConfig());
        lineLossFactorField.setText(meter.getLineLossfactor());

        // The fields receive the stored text, and save writes that text back unless a suggestion
        // has been selected.
        dataCollectorField.setText(meter.getDataCollector());
        meterOperatorField.setText(meter.getMeterOperator());
        dataAggregatorField.setText(meter.getDataAggregator());

        meterTimeSwitchClassField.setDisable(lockExistingFields && StringUtils.isNotBlank(meter.getMeterTimeSwitchClass()));
        stdSettlementConfigField.setDisable(lockExistingFields && StringUtils.isNotBlank(meter.getStdSettlementConfig()));
        lineLossFactorField.setDisable(lockExistingFields && StringUtils.isNotBlank(meter.getLineLossfactor()));

        dataCollectorField.setDisable(lockExistingFields && StringUtils.isNotBlank(meter.getDataCollector()));
        meterOperatorField.setDisable(lockExistingFields && StringUtils.isNotBlank(meter.getMeterOperator()));
        dataAggregatorField.setDisable(lockExistingFields && StringUtils.isNotBlank(meter.getDataAggregator()));

        energisationStatusBox.setValue(EnergisationStatus.parse(meter.getEnergisationStatus()));
        energisationStatusBox.setDisable(lockExistingFields && StringUtils.isNotBlank(meter.getEnergisationStatus()));

        final String designation = meter.getMpanDesignation();

        // Matching ignores case. An unrecognised non-blank value leaves the selection unchanged,
        // though the box is still locked when lockExistingFields is true. A blank designation
        // changes neither the value nor the lock.
        if (StringUtils.isNotBlank(designation)) {
            mpanDesignationBox.setDisable(lockExistingFields);

            if (DOMESTIC.equalsIgnoreCase(designation)) {
                mpanDesignationBox.setValue(DOMESTIC);
            } else if (NONDOMESTIC.equalsIgnoreCase(designation)) {
                mpanDesignationBox.setValue(NONDOMESTIC);
            } else if (COMMERCIAL.equalsIgnoreCase(designation)) {
                // Commercial has no entry of its own in the box, so it is shown as non-domestic
                // and saved that way by save.
                mpanDesignationBox.setValue(NONDOMESTIC);
            }
        }

        final String measurementClass = meter.getMeasurementClass();

        if (StringUtils.isNotBlank(measurementClass)) {
            measurementClassComboBox.setDisable(lockExistingFields);
            MeasurementClass mc = MeasurementClass.parse(measurementClass);
            measurementClassComboBox.setValue(mc);
        }

        Optional.ofNullable(meter.getCurrentGspEffectiveFromDate())
                .filter(StringUtils::isNotBlank)
                .ifPresent(date -> setDateValue(currentGspEffectiveFromDate, date, "error when parsing current gsp effective from date of electricity meter object"));

        Optional.ofNullable(meter.getEnergisationStatusDate())
                .filter(StringUtils::isNotBlank)
                .ifPresent(date -> setDateValue(energisationStatusDate, date, "error when parsing energisation status date of electricity meter object"));

        Optional.ofNullable(meter.getMeteredIndicatorEffectiveFromDate())
                .filter(StringUtils::isNotBlank)
                .ifPresent(date -> setDateValue(meteredIndicatorEffectiveFromDate, date, "error when parsing metered indicator effective from date of electricity meter object"));

        Optional.ofNullable(meter.getMeasurementClassDate())
                .filter(StringUtils::isNotBlank)
                .ifPresent(date -> setDateValue(measurementClassDate, date, "error when parsing measurement class date of electricity meter object"));

        Optional.ofNullable(meter.getSscDate())
                .filter(StringUtils::isNotBlank)
                .ifPresent(date -> setDateValue(sscDate, date, "error when parsing ssc date of electricity meter object"));

        Optional.ofNullable(meter.getMtcDate())
                .filter(StringUtils::isNotBlank)
                .ifPresent(date -> setDateValue(mtcDate, date, "error when parsing mtc date of electricity meter object"));

        Optional.ofNullable(meter.getLlfDate())
                .filter(StringUtils::isNotBlank)
                .ifPresent(date -> setDateValue(lineLossFactorDate, date, "error when parsing line loss factor date of electricity meter object"));
    }

    /**
     * Writes every control back into the given meter, the reverse of load. Enum-backed values are
     * stored by id or name and set to null when nothing is chosen. Dates use the same eight-digit
     * form that load parses.
     */
    public void save(ElectricityMeter meter) {

        meter.setProfileClass(profileClassComboBox.getValue() != null ? profileClassComboBox.getValue().getId() : null);
        // Stored by enum name, which load turns back into a value with MeasurementClass.parse.
        meter.setMeasurementClass(measurementClassComboBox.getValue() != null ?
                measurementClassComboBox.getValue().name() : null);

        meter.setProfileClassDate(profileClassDatePicker.getValue() != null ?
                DATE_TIME_FORMATTER.format(profileClassDatePicker.getValue()) : null);
        meter.setMeterInstallDate(meterInstallDatePicker.getValue() != null ?
                DATE_TIME_FORMATTER.format(meterInstallDatePicker.getValue()) : null);

        meter.setMeterType(meterTypeComboBox.getValue());
        meter.setMeterTimeSwitchClass(meterTimeSwitchClassField.getText());
        meter.setStdSettlementConfig(stdSettlementConfigField.getText());
        meter.setLineLossfactor(lineLossFactorField.getText());

        meter.setEnergisationStatus(energisationStatusBox.getValue() != null ? energisationStatusBox.getValue().name() : null);
        meter.setMpanDesignation(mpanDesignationBox.getValue());

        // A chosen suggestion wins, and its market participant id is stored. Otherwise the typed
        // text is kept as it is, so an id entered by hand or left from load survives.
        if (dataCollectorField.getSelectedItem() != null) {
            meter.setDataCollector(dataCollectorField.getSelectedItem().getMarketParticipantId());
        } else {
            meter.setDataCollector(dataCollectorField.getText());
        }

        if (meterOperatorField.getSelectedItem() != null) {
            meter.setMeterOperator(meterOperatorField.getSelectedItem().getMarketParticipantId());
        } else {
            meter.setMeterOperator(meterOperatorField.getText());
        }

        if (dataAggregatorField.getSelectedItem() != null) {
            meter.setDataAggregator(dataAggregatorField.getSelectedItem().getMarketParticipantId());
        } else {
            meter.setDataAggregator(dataAggregatorField.getText());
        }

        // The profile class and install dates are cleared to null when empty, but these seven are
        // written only when the picker holds a date. An emptied picker therefore leaves the
        // meter's earlier value.
        Optional.ofNullable(currentGspEffectiveFromDate.getValue()).ifPresent(date ->
                meter.setCurrentGspEffectiveFromDate(DATE_TIME_FORMATTER.format(date)));
        Optional.ofNullable(energisationStatusDate.getValue()).ifPresent(date ->
                meter.setEnergisationStatusDate(DATE_TIME_FORMATTER.format(date)));
        Optional.ofNullable(meteredIndicatorEffectiveFromDate.getValue()).ifPresent(date ->
                meter.setMeteredIndicatorEffectiveFromDate(DATE_TIME_FORMATTER.format(date)));
        Optional.ofNullable(measurementClassDate.getValue()).ifPresent(date ->
                meter.setMeasurementClassDate(DATE_TIME_FORMATTER.format(date)));
        Optional.ofNullable(sscDate.getValue()).ifPresent(date ->
                meter.setSscDate(DATE_TIME_FORMATTER.format(date)));
        Optional.ofNullable(mtcDate.getValue()).ifPresent(date ->
                meter.setMtcDate(DATE_TIME_FORMATTER.format(date)));
        Optional.ofNullable(lineLossFactorDate.getValue()).ifPresent(date ->
                meter.setLlfDate(DATE_TIME_FORMATTER.format(date)));
    }

    /**
     * Parses an eight-digit date into the picker. On a parse failure the error is logged with the
     * given message and the picker keeps its previous value, so one bad date does not stop the
     * rest of load.
     */
    private void setDateValue(CrmCalendarPicker picker, String value, String errorMessage) {
        try {
            picker.setValue(LocalDate.parse(value, DATE_TIME_FORMATTER));
        } catch (DateTimeParseException ex) {
            LoggingDomain.VIEW.error(errorMessage, ex);
        }
    }
}
