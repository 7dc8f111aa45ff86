/*
 * Shows and edits the readings of a traditional electricity meter on a supply contract, and charts
 * its estimated annual consumptions and annualised advances month by month for last year, this
 * year and next year. The base controller supplies the shared reading list, the contract, the
 * selected register and the validation label, and it calls loadReadings, loadEstimates,
 * validateReadings and updateFilterListPredicate. Reading actions start in the list item views and
 * come back through callbacks that change the reading objects, send them to the user service and
 * swap the server's copies into meterReadings. The two observable lists of estimates and advances
 * are the state the charts and counters read, so any setAll on them redraws both charts through
 * the listeners added in initialize.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.gemsfx.util.ListUtils;
import com.dlsc.retrofitfx.HttpStatusCode;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.Month;
import java.time.Year;
import java.time.YearMonth;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.billingengine.model.request.RequestType;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.model.AnnualisedAdvance;
import uk.co.pelmedor.crm.user.management.service.model.BscValidationStatus;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.crm.user.management.service.model.DisputeStatus;
import uk.co.pelmedor.crm.user.management.service.model.ElectricityMeterReadingDispute;
import uk.co.pelmedor.crm.user.management.service.model.EnergySupplier;
import uk.co.pelmedor.crm.user.management.service.model.EstimatedAnnualConsumption;
import uk.co.pelmedor.crm.user.management.service.model.LocalMeterReadingStatus;
import uk.co.pelmedor.crm.user.management.service.model.MeterReading;
import uk.co.pelmedor.crm.user.management.service.model.MeterReadingRequest;
import uk.co.pelmedor.crm.user.management.service.model.MeterReadingRequestBehaviour;
import uk.co.pelmedor.crm.user.management.service.model.ReadingSubmissionStyle;
import uk.co.pelmedor.crm.user.management.service.model.ReadingSubmissionType;
import uk.co.pelmedor.crm.user.management.service.model.ReadingType;
import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalMeterReading;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;

/**
 * One controller instance per injector, so the lists and properties below are shared by every use
 * of this view and are replaced by each load rather than rebuilt.
 */
@Singleton
public class TraditionalElectricityMeterReadingController extends MeterReadingControllerBase<TraditionalMeterReading> {

    /**
     * Short month text in the default locale; every series uses the same twelve labels, so the
     * category axis groups the bars of different years by month.
     */
    private static final DateTimeFormatter MMM_FORMATTER = DateTimeFormatter.ofPattern("MMM");

    /**
     * Its text is bound to the size of annualisedAdvances in initialize, so it changes on its own
     * whenever advances are loaded.
     */
    @FXML
    private Hyperlink annualisedCounterHyperlink;

    /**
     * Declared as a hyperlink despite its name; its text is bound to the number of loaded
     * estimates.
     */
    @FXML
    private Hyperlink estimatesCounterLabel;

    @FXML
    private LoadingPane estimatesLoadingPane;

    @FXML
    private Label pastYearLabel;

    @FXML
    private Label currentYearLabel;

    @FXML
    private Label nextYearLabel;

    /**
     * The three year check boxes choose which series the charts draw; each change rebuilds both
     * charts through one shared listener.
     */
    @FXML
    private CheckBox pastYearCheckBox;

    @FXML
    private CheckBox currentYearCheckBox;

    @FXML
    private CheckBox nextYearCheckBox;

    @FXML
    private NumberAxis estimateBarChartYAxis;

    @FXML
    private BarChart<String, Number> estimateBarChart;

    @FXML
    private NumberAxis annualisedAdvancesBarChartYAxis;

    @FXML
    private BarChart<String, Number> annualisedAdvancesBarChart;

    @FXML
    private LoadingPane meterReadingLoadingPane;

    /**
     * Filled by loadEstimates and onEnterEAC; any change redraws the estimates chart and updates
     * the EAC counter.
     */
    private final ObservableList<EstimatedAnnualConsumption> estimateConsumptions = FXCollections.observableArrayList();

    /**
     * Filled by loadAnnualisedAdvances; any change redraws the advances chart and updates its
     * counter.
     */
    private final ObservableList<AnnualisedAdvance> annualisedAdvances = FXCollections.observableArrayList();

    @Inject
    private CustomerManagementModule module;

    private final BooleanProperty smartMeter = new SimpleBooleanProperty(this, "smartMeter", false);

    /**
     * Handed to the module when an ad hoc bill is simulated; it is passed on as it stands, so it
     * may be null if no one set it.
     */
    private final ObjectProperty<BillingGroup> billingGroup = new SimpleObjectProperty<>(this, "billingGroup");

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The base class runs first so that the inherited controls and properties used here, such
        // as registerBox and contractProperty, are ready.
        super.initialize(location, resources);

        // The year labels are worked out once from the clock; for example, in 2025 they read 2024,
        // 2025 and 2026, matching the three years that isYearShowing accepts.
        pastYearLabel.setText(Integer.toString(Year.now().minusYears(1).getValue()));
        currentYearLabel.setText(Integer.toString(Year.now().getValue()));
        nextYearLabel.setText(Integer.toString(Year.now().plusYears(1).getValue()));


        // On each contract change the register box is refilled from the meter and its first
        // register is selected. A missing meter or a null register list is reported in the
        // validation label, and the box is cleared only in the second case. Contracts that are not
        // electricity supply contracts are ignored.
        contractProperty().addListener(it -> {
            ServiceContract contract = getContract();
            if (contract instanceof ElectricitySupplyContract electricitySupplyContract) {
                ElectricityMeter measuringPoint = (ElectricityMeter) electricitySupplyContract.getMeasuringPoint();

                if (measuringPoint == null) {
                    validationResultLabel.setText("No meter defined for supply contract.");
                } else {
                    List<MeterRegister> meterRegisters = measuringPoint.getMeterRegisters();
                    if (meterRegisters != null) {
                        registerBox.getItems().setAll(meterRegisters);
                        if (!registerBox.getItems().isEmpty()) {
                            registerBox.getSelectionModel().select(0);
                        }
                    } else {
                        validationResultLabel.setText("No registers defined for meter.");
                        registerBox.getItems().clear();
                    }
                }
            }
        });

        // Each list cell gets an item view whose actions call back into this controller, and whose
        // register is bound so that it follows the register selected in registerBox.
        consumptionListView.setItemViewFactory(view -> {
            TraditionalElectricityMeterReadingItemView meterReadingView = new TraditionalElectricityMeterReadingItemView();
            meterReadingView.setOnDispute(this::disputeReading);
            meterReadingView.setOnHide(this::hideReading);
            meterReadingView.setOnUnHide(this::unhideReading);
            meterReadingView.setOnMarkAsOpeningRead(this::markAsOpeningRead);
            meterReadingView.setOnUnmarkAsOpeningRead(this::unmarkAsOpeningRead);
            meterReadingView.setOnValidate(this::markValidated);
            meterReadingView.meterRegisterProperty().bind(meterRegisterProperty());
            return meterReadingView;
        });

        // Any add, remove or replace in either list rebuilds its chart completely rather than
        // patching single bars.
        estimateConsumptions.addListener((ListChangeListener<? super EstimatedAnnualConsumption>) it -> updateEstimatesChart());
        annualisedAdvances.addListener((ListChangeListener<? super AnnualisedAdvance>) it -> updatedAdvancesChart());

        // The binding lists annualisedAdvances as a dependency, so the counter text is recomputed
        // whenever that list changes.
        annualisedCounterHyperlink.textProperty().bind(Bindings.createStringBinding(() -> "Number of annualised received: " + annualisedAdvances.size(), annualisedAdvances));

        estimatesCounterLabel.textProperty()
                .bind(Bindings.createStringBinding(() -> "Number of EACs received: " + estimateConsumptions.size(), estimateConsumptions));

        // A single listener shared by all three check boxes, because showing or hiding a year
        // affects both charts the same way.
        InvalidationListener updateBothChartsListener = it -> {
            updateEstimatesChart();
            updatedAdvancesChart();
        };

        pastYearCheckBox.selectedProperty().addListener(updateBothChartsListener);
        currentYearCheckBox.selectedProperty().addListener(updateBothChartsListener);
        nextYearCheckBox.selectedProperty().addListener(updateBothChartsListener);


        // Drawn once at start so the chart shows zero bars for each ticked year before any data
        // arrives.
        updateEstimatesChart();
        updatedAdvancesChart();
    }

    /**
     * Finds an advance for the selected register that takes effect in the given month. With no
     * selected register nothing matches. If several advances match the same month, findAny returns
     * one of them.
     */
    private Optional<AnnualisedAdvance> getAnnualisedAdvance(YearMonth yearMonth) {
        return annualisedAdvances.stream()
                .filter(advance -> {
                    MeterRegister meterRegister = getMeterRegister();
                    if (meterRegister == null) {
                        return false;
                    }
                    String meterRegisterId = meterRegister.getRegisterId();
                    String annualisedRegisterId = advance.getRegisterId();
                    ElectricityMeter meter = getMeter();
                    if (meter != null) {
                        List<MeterRegister> meterRegisters = meter.getMeterRegisters();
                        // A meter with exactly one register skips the register id check; for
                        // example, an advance tagged "A" still counts for a single register "001".
                        // Otherwise the ids must match ignoring case, and an advance without an id
                        // never matches.
                        if (meterRegisters.size() == 1 || (annualisedRegisterId != null && annualisedRegisterId.equalsIgnoreCase(meterRegisterId))) {
                            return YearMonth.from(advance.getEffectiveFromSettlementDate()).equals(yearMonth);
                        }
                    }
                    return false;
                })
                .findAny();
    }

    /**
     * Rebuilds the advances chart from scratch: one series per ticked year, each with twelve
     * monthly bars.
     */
    private void updatedAdvancesChart() {
        annualisedAdvancesBarChart.getData().clear();

        int startYear = Year.now().minusYears(1).getValue();
        int endYear = Year.now().plusYears(1).getValue();
        // Covers exactly three years around the current one; in 2025 the loop runs for 2024, 2025
        // and 2026.
        for (int year = startYear; year <= endYear; year++) {

            if (!isYearShowing(year)) {
                continue;
            }

            XYChart.Series<String, Number> series = new XYChart.Series<>();
            series.setName("Year " + year);

            for (Month month : Month.values()) {
                YearMonth yearMonth = YearMonth.of(year, month);
                Optional<AnnualisedAdvance> advance = getAnnualisedAdvance(yearMonth);

                // A month without a matching advance gets a value of zero rather than being left
                // out, so every series keeps all twelve month categories.
                XYChart.Data<String, Number> data = new XYChart.Data<>(yearMonth.format(MMM_FORMATTER), advance.map(AnnualisedAdvance::getAnnualisedAdvance).orElse(0d));

                // A copy of the loop counter, because the listener lambda may only capture
                // effectively final variables.
                int finalYear = year;
                // The chart creates the bar node later, so the colour is applied when the node is
                // set rather than now.
                data.nodeProperty().addListener((observable, oldNode, node) -> {
                    if (node != null) {
                        setNodeStyle(data, finalYear);
                    }
                });

                series.getData().add(data);
            }

            // The series is added to the chart before the tooltips are installed, because the
            // chart creates each bar node when the series joins it.
            annualisedAdvancesBarChart.getData().add(series);
            series.getData().forEach(d -> {
                final Tooltip tip = new Tooltip();
                // The tooltip shows the raw bar value, which is zero for months with no data.
                tip.setText(d.getYValue() + "");
                Tooltip.install(d.getNode(), tip);
            });
        }
    }

    /**
     * Colours a bar by its year so the three series are easy to tell apart; the colour names are
     * CSS lookups that the stylesheet must define.
     */
    private void setNodeStyle(XYChart.Data<String, Number> data, final int year) {
        Node node = data.getNode();
        if (year == Year.now().minusYears(1).getValue()) {
            // Make the data for last year shown in green
            node.setStyle("-fx-bar-fill: -green-70;");
        } else if (year == Year.now().getValue()) {
            // Make the data for the current year shown in orange
            node.setStyle("-fx-bar-fill: -vivid-light-orange;");
        } else {
            // Any year that is neither last year nor this year, which in practice is next year.
            node.setStyle("-fx-bar-fill: -periwinkle-blue;");
        }
    }

    private void displayLabelForData(XYChart.Data<String, Number> data) {
        Node node = data.getNode();
        Text dataText = new Text(data.getYValue() + "");
        node.parentProperty().addListener((observable, oldParent, parent) -> {
            Group parentGroup = (Group) parent;
            if (parentGroup != null) {
                parentGroup.getChildren().add(dataText);
            }
        });

        node.boundsInParentProperty().addListener((observable, oldBounds, bounds) -> {
            dataText.setLayoutX(Math.round(bounds.getMinX() + bounds.getWidth() / 2 - dataText.prefWidth(-1) / 2));
            dataText.setLayoutY(Math.round(bounds.getMinY() - dataText.prefHeight(-1) * 0.5));
        });
    }

    // Whether the check box of the given year is selected.
    private boolean isYearShowing(int year) {
        // Each call reads the clock again, and a year outside the three-year window returns false,
        // so such a year is never drawn.
        if (year == Year.now().minusYears(1).getValue()) {
            return pastYearCheckBox.isSelected();
        } else if (year == Year.now().getValue()) {
            return currentYearCheckBox.isSelected();
        } else if (year == Year.now().plusYears(1).getValue()) {
            return nextYearCheckBox.isSelected();
        } else {
            return false;
        }
    }

    // Finds the EAC of the selected register for the given month.
    private Optional<EstimatedAnnualConsumption> getEstimate(YearMonth yearMonth) {
        return estimateConsumptions.stream().filter(consumption -> {
            MeterRegister meterRegister = getMeterRegister();
            if (meterRegister != null) {
                String meterRegisterId = meterRegister.getRegisterId();
                String consumptionRegisterId = consumption.getRegisterId();
                ElectricityMeter meter = getMeter();
                if (meter != null) {
                    List<MeterRegister> meterRegisters = meter.getMeterRegisters();
                    // Uses the same register rule as for advances: a meter with one register skips
                    // the id check, otherwise the ids must match ignoring case.
                    if (meterRegisters.size() == 1 || (consumptionRegisterId != null && consumptionRegisterId.equalsIgnoreCase(meterRegisterId))) {
                        ZonedDateTime effectiveFromSettlementDate = consumption.getEffectiveFromSettlementDate();
                        // An estimate without an effective date never matches any month.
                        if (effectiveFromSettlementDate != null) {
                            YearMonth date = YearMonth.from(effectiveFromSettlementDate);
                            return date.equals(yearMonth);
                        }
                    }
                }
            }
            return false;
        }).findAny();
    }

    private void updateEstimatesChart() {
        estimateBarChart.getData().clear();

        // One series each for the previous, current and next year
        int startYear = Year.now().minusYears(1).getValue();
        int endYear = Year.now().plusYears(1).getValue();
        for (int year = startYear; year <= endYear; year++) {

            // Unticked years produce no series at all, so they do not leave empty slots in the
            // legend.
            if (!isYearShowing(year)) continue;

            XYChart.Series<String, Number> series = new XYChart.Series<>();
            series.setName("Year " + year);

            for (Month month : Month.values()) {
                YearMonth yearMonth = YearMonth.of(year, month);

                // Creates a new data item for the chart
                Optional<EstimatedAnnualConsumption> estimate = getEstimate(yearMonth);
                // A month without an estimate is drawn as zero so all twelve categories are
                // present in every series.
                XYChart.Data<String, Number> data = new XYChart.Data<>(yearMonth.format(MMM_FORMATTER), estimate.map(EstimatedAnnualConsumption::getEstimatedAnnualConsumption).orElse(0d));

                int finalYear = year;
                data.nodeProperty().addListener((observable, oldNode, node) -> {
                    if (node != null) {
                        setNodeStyle(data, finalYear);
                    }
                });

                series.getData().add(data);
            }

            // Adds the series to the chart
            estimateBarChart.getData().add(series);
            // By now the series is on the chart and its bar nodes exist, so a tooltip with the
            // value can be attached to each one.
            series.getData().forEach(d -> {
                final Tooltip tip = new Tooltip();
                tip.setText(d.getYValue() + "");
                Tooltip.install(d.getNode(), tip);
            });
        }


    }

    /**
     * Ticked means V and unticked means U; the reading object is changed before it is sent, and
     * the server's copy replaces it when the call succeeds.
     */
    private void markValidated(TraditionalMeterReading meterReading, Boolean isValidated) {
        meterReading.setValidationStatus(isValidated ? BscValidationStatus.V : BscValidationStatus.U);
        List<TraditionalMeterReading> readingsToUpdate = new ArrayList<>();
        readingsToUpdate.add(meterReading);
        updateMeterReadings(readingsToUpdate);
    }

    /**
     * Sends the given readings in one service call. A null or empty list returns at once without a
     * call, which is what happens when unmarkAsOpeningRead finds no flagged reading.
     */
    private void updateMeterReadings(List<TraditionalMeterReading> readings) {
        if (readings == null || readings.isEmpty()) {
            return;
        }
        // The progress message is singular for one reading and plural for more.
        shell.execute(ServiceInvocation.create(readings.size() == 1 ? "Updating meter reading ..." : "Updating meter readings ...", () -> userServices.updateTraditionalElectricityMeterReadings(readings).execute())
                .onSuccess(updatedReadings -> {
                            // Walks the local list and puts the returned reading with the same id
                            // in place of the local one, so the list view shows the stored state.
                            for (int i = 0; i < meterReadings.size(); i++) {
                                TraditionalMeterReading reading = meterReadings.get(i);
                                Optional<TraditionalMeterReading> optionalUpdatedReading = updatedReadings.stream().filter(r -> r.getId().equals(reading.getId())).findFirst();
                                if (optionalUpdatedReading.isPresent()) {
                                    meterReadings.set(i, optionalUpdatedReading.get());
                                    break;
                                }
                            }
                        }
                ));
    }

    /**
     * Returns null when there is no contract or it is not an electricity supply contract, since
     * instanceof is false for null.
     */
    private ElectricityMeter getMeter() {
        ServiceContract contract = getContract();
        if (contract instanceof ElectricitySupplyContract electricitySupplyContract) {
            return (ElectricityMeter) electricitySupplyContract.getMeasuringPoint();
        }
        return null;
    }

    @Override
    protected void validateReadings() {
        // The base validation runs first, so the label state set here is the final one shown.
        super.validateReadings();

        // Readings with the status ACTIVE.
        List<TraditionalMeterReading> filteredList = new ArrayList<>(meterReadings);
        // Hidden readings, and readings with no status, take no part in the register check.
        filteredList.removeIf(reading -> !LocalMeterReadingStatus.ACTIVE.equals(reading.getLocalMeterReadingStatus()));

        // Available registers must match used registers.
        ServiceContract contract = getContract();
        if (contract instanceof ElectricitySupplyContract electricitySupplyContract) {
            ElectricityMeter measuringPoint = (ElectricityMeter) electricitySupplyContract.getMeasuringPoint();
            // A missing measuring point is reported in the same way as in the contract listener.
            if (measuringPoint == null) {
                validationResultLabel.setVisible(true);
                validationResultLabel.setManaged(true);
                validationResultLabel.setText("No meter defined for supply contract.");
                return;
            }
            List<MeterRegister> meterRegisters = measuringPoint.getMeterRegisters();
            if (meterRegisters != null) {
                // Get the list of available register IDs.
                Set<String> meterRegisterIds = meterRegisters.stream().map(MeterRegister::getRegisterId).collect(Collectors.toSet());

                // Holds the register IDs actually found in the readings.
                Set<String> foundRegisterIds = new HashSet<>();

                // Get the register IDs used by the active readings.
                filteredList.forEach(reading -> foundRegisterIds.addAll(reading.getRegisterReadings().stream().map(RegisterReading::getRegisterId).collect(Collectors.toSet())));

                // If any register IDs were found and the set of available and found registers
                // differ then we have a mis-match.
                List<String> messages = new ArrayList<>();
                // A mismatch is reported only when at least one active reading uses a register id.
                // For example, meter registers {1, 2} and used ids {1} give a message, while no
                // active readings give none. The set comparison is exact, so ids that differ only
                // in case count as different.
                if (!foundRegisterIds.isEmpty() && !meterRegisterIds.equals(foundRegisterIds)) {
                    messages.add("Mismatch between available registers and used registers. " + "The following register IDs are defined for the meter: " + String.join(", ", meterRegisterIds) + (foundRegisterIds.isEmpty() ? ". The reported readings used no IDs at all." : ". The reported readings used these IDs: " + String.join(", ", foundRegisterIds)));
                }

                // Produce a sorted list of readings.
                filteredList.sort(Comparator.comparing(MeterReading<ElectricityMeter>::getReadingDateAndTime).reversed());

                // The label is shown and takes layout space only when there is a message, so a
                // valid meter collapses it.
                validationResultLabel.setVisible(!messages.isEmpty());
                validationResultLabel.setManaged(!messages.isEmpty());

                validationResultLabel.setText(messages.stream().collect(Collectors.joining("\n")));

            } else {
                validationResultLabel.setVisible(true);
                validationResultLabel.setManaged(true);
                validationResultLabel.setText("No registers defined for meter.");
            }
        }
    }

    /**
     * Keeps a single opening read. Every reading now flagged is cleared and added to the batch,
     * then the chosen reading is flagged and added, and all of them are sent in one update.
     */
    private void markAsOpeningRead(TraditionalMeterReading newlyMarkedReading) {
        List<TraditionalMeterReading> readingsToUpdate = new ArrayList<>();
        meterReadings.forEach(reading -> {
            if (reading.isFirstRead()) {
                readingsToUpdate.add(reading);
                reading.setFirstRead(false);
            }
        });
        newlyMarkedReading.setFirstRead(true);
        readingsToUpdate.add(newlyMarkedReading);

        updateMeterReadings(readingsToUpdate);
    }

    /**
     * Clears the opening flag on every flagged reading, whichever reading the action came from,
     * and sends those readings; with none flagged, no call is made.
     */
    private void unmarkAsOpeningRead(TraditionalMeterReading newlyMarkedReading) {
        List<TraditionalMeterReading> readingsToUpdate = new ArrayList<>();
        meterReadings.forEach(reading -> {
            if (reading.isFirstRead()) {
                readingsToUpdate.add(reading);
                reading.setFirstRead(false);
            }
        });

        updateMeterReadings(readingsToUpdate);
    }

    /**
     * The supplier list is fetched first for the dispute form; a 404 response is treated as an
     * empty list so the dialog still opens.
     */
    private void disputeReading(TraditionalMeterReading reading) {
        shell.execute(ServiceInvocation.create("Loading energy suppliers ...", () -> userServices.getAllEnergySuppliers().execute())
                .onSuccess(energySuppliers -> doDisputeReading(reading, energySuppliers))
                .onStatusCode(HttpStatusCode.NOT_FOUND, (title, msg) -> doDisputeReading(reading, Collections.emptyList())));
    }

    /**
     * Needs an electricity meter from the contract; without one an error is shown instead of the
     * dialog.
     */
    private void doDisputeReading(TraditionalMeterReading reading, List<EnergySupplier> energySuppliers) {
        ElectricityMeter meter = getMeter();
        if (meter != null) {
            DisputeElectricityMeterReadingView view = new DisputeElectricityMeterReadingView(reading, meter, energySuppliers);

            ScrollPane scrollPane = new ScrollPane(view);
            scrollPane.setFitToWidth(true);

            DialogPane.Dialog<Object> dialog = new DialogPane.Dialog<>(shell.getDialogPane(), DialogPane.Type.INPUT);
            dialog.setTitle("Dispute Opening Reading");
            dialog.setContent(scrollPane);
            dialog.setSameWidthButtons(true);
            // The view's validator controls whether the dialog can be confirmed.
            dialog.setValidator(view.getValidator());

            dialog.setOnClose(buttonType -> {
                // Only OK starts the dispute; any other button closes the dialog with no change.
                if (buttonType.equals(ButtonType.OK)) {
                    // The form values are committed before they are read into the dispute below.
                    view.commitProposedValues();

                    // The flags are set on the reading itself, which is then sent inside the
                    // dispute so the server receives them.
                    reading.setDisputeFlag(true);
                    reading.setDisputeStatus(DisputeStatus.RAISED);

                    ElectricityMeterReadingDispute dispute = new ElectricityMeterReadingDispute();
                    dispute.setTraditionalMeterReading(reading);
                    dispute.setAdditionalInformation(view.getAdditionalInformation());
                    dispute.setOldSupplier(view.getSupplier());

                    shell.execute(ServiceInvocation.create("Disputing meter reading ...", () -> userServices.createElectricityOpeningMeterReadDispute(dispute).execute())
                            .onSuccess(updatedReading -> ListUtils.replaceIf(meterReadings, r -> r.getId().equals(updatedReading.getId()), updatedReading)));
                }
            });

            dialog.show();
        } else {
            shell.showError("No Meter", "No meter information available. Unable to start a dispute.");
        }
    }

    private void hideReading(TraditionalMeterReading reading) {
        shell.showConfirmation("Hide Reading", "Are you sure you want to hide the selected meter reading?")
                .onClose(buttonType -> {
                    // Either YES or OK counts as confirmation, so the action works whichever
                    // buttons the confirmation shows.
                    if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                        // The reading is changed locally first, then sent as a one-item batch; the
                        // filter predicate decides whether it stays visible.
                        reading.setLocalMeterReadingStatus(LocalMeterReadingStatus.HIDDEN);
                        updateMeterReadings(Lists.newArrayList(reading));
                    }
                });
    }

    private void unhideReading(TraditionalMeterReading reading) {
        shell.showConfirmation("Un-Hide Reading", "Are you sure you want to un-hide the selected meter reading?")
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                        // Setting ACTIVE returns the reading to the normal list and to the
                        // register validation.
                        reading.setLocalMeterReadingStatus(LocalMeterReadingStatus.ACTIVE);
                        updateMeterReadings(Lists.newArrayList(reading));
                    }
                });
    }

    @Override
    protected void updateFilterListPredicate(FilteredList<TraditionalMeterReading> filteredList) {
        // The checks run in order and the first one that decides wins. A hidden reading shows only
        // when its check box is ticked. Any other status other than ACTIVE, including null, is
        // left out. An active reading then follows the check box for its validation status.
        filteredList.setPredicate(reading -> {

            // Filter 1: Always show hidden readings (if selected).
            if (showHiddenCheckBox.isSelected() && Objects.equals(reading.getLocalMeterReadingStatus(), LocalMeterReadingStatus.HIDDEN)) {
                return true;
            }

            // Filter 2: Otherwise only show active readings.
            if (!Objects.equals(reading.getLocalMeterReadingStatus(), LocalMeterReadingStatus.ACTIVE)) {
                return false;
            }

            // Filter 3a: Take care of validation status.
            if (reading.getValidationStatus() != null) {
                // For example, an active reading with status F shows only while the failed
                // readings check box is ticked.
                switch (reading.getValidationStatus()) {
                    case F -> {
                        return showFailedReadingsCheckBox.isSelected();
                    }
                    case U -> {
                        return showNotValidatedReadingsCheckBox.isSelected();
                    }
                    case V -> {
                        return showValidatedReadingsCheckBox.isSelected();
                    }
                }
            }

            // Filter 3b: Same as Filter 3a but if a status can't be determined then
            // include it in the list so that the user can see it.
            return true;
        });
    }

    public boolean isSmartMeter() {
        return smartMeter.get();
    }

    public BooleanProperty smartMeterProperty() {
        return smartMeter;
    }

    public void setSmartMeter(boolean smartMeter) {
        this.smartMeter.set(smartMeter);
    }

    @Override
    protected void loadReadings() {
        // Without a session nothing is loaded and the loading pane keeps its state.
        CustomerSession session = (CustomerSession) getSession();
        if (session != null) {
            EnergySupplyContract serviceContract = (EnergySupplyContract) getContract();
            CustomerLite customer = session.getModelObject();
            meterReadingLoadingPane.load();
            // Readings are looked up by the meter number, the customer id and the contract id
            // together.
            shell.execute(ServiceInvocation
                    .create("Loading meter readings ...", () -> userServices.getTraditionalElectricityMeterReadings(serviceContract.getMeasuringPoint().getMprn(), customer.getId(), serviceContract.getId()).execute()).onSuccess(readings -> {
                        // Fill in values missing in the loaded readings.
                        readings.forEach(reading -> {
                            // Readings without a local status become ACTIVE, because the filter,
                            // the validation and the editors compare that status and would
                            // otherwise leave the reading out or fail on it.
                            if (reading.getLocalMeterReadingStatus() == null) {
                                reading.setLocalMeterReadingStatus(LocalMeterReadingStatus.ACTIVE);
                            }

                            reading.getRegisterReadings().forEach(registerReading -> {
                                // A null multiplier is replaced by the string "0", so later code
                                // always finds a value.
                                if (registerReading.getRegisterMultiplier() == null) {
                                    registerReading.setRegisterMultiplier("0");
                                }
                            });
                        });
                        // Replacing the whole list lets the filtered list and the list view
                        // refresh in one step.
                        meterReadings.setAll(readings);
                        meterReadingLoadingPane.success();
                    })
                    .onFailure((title, error) -> meterReadingLoadingPane.error(error)));
        }
    }

    /**
     * Loads the estimates and the annualised advances at the same time for the same meter number;
     * the loading pane is marked as done when both have finished.
     */
    @Override
    protected void loadEstimates() {
        CustomerSession session = (CustomerSession) getSession();
        if (session != null) {
            EnergySupplyContract serviceContract = (EnergySupplyContract) getContract();
            estimatesLoadingPane.load();
            shell.executeInParallel(loadEstimates(serviceContract), loadAnnualisedAdvances(serviceContract)).thenAccept(it -> estimatesLoadingPane.success());
        }
    }

    /**
     * On success the list is replaced, and this triggers the chart redraw and the counter update
     * through the listeners from initialize.
     */
    private ServiceInvocation<List<EstimatedAnnualConsumption>> loadEstimates(EnergySupplyContract serviceContract) {
        return ServiceInvocation.create("Loading estimates ...",
                        () -> userServices.getEstimatedAnnualConsumption(serviceContract.getMeasuringPoint().getMprn()).execute())
                .onSuccess(estimateConsumptions::setAll)
                .onFailure((title, error) -> estimatesLoadingPane.error(error));
    }

    /**
     * Same shape as the estimates load; a failure of either load puts the same loading pane into
     * its error state.
     */
    private ServiceInvocation<List<AnnualisedAdvance>> loadAnnualisedAdvances(EnergySupplyContract serviceContract) {
        return ServiceInvocation.create("Loading annualised ...",
                        () -> userServices.getAnnualisedAdvance(serviceContract.getMeasuringPoint().getMprn()).execute())
                .onSuccess(annualisedAdvances::setAll)
                .onFailure((title, error) -> estimatesLoadingPane.error(error));
    }

    @FXML
    private void onAddMeterReading() {
        // Assumes an electricity supply contract with a meter; the casts fail on any other
        // contract.
        ElectricitySupplyContract contract = (ElectricitySupplyContract) getContract();
        ElectricityMeter electricityMeter = (ElectricityMeter) contract.getMeasuringPoint();
        // A meter with no registers cannot take a reading, so an error is shown instead of the
        // editor.
        if (!electricityMeter.getMeterRegisters().isEmpty()) {
            ElectricityMeterReadingsEditor editor = new ElectricityMeterReadingsEditor();
            editor.setMeter(electricityMeter);
            editor.setSupplyStartDate(contract.getSupplyStartDate());

            // A default reading date before the supply start is moved up to the start date; for
            // example, a start of 1 May and a default of 28 April become 1 May.
            if (editor.getReadingDate().isBefore(editor.getSupplyStartDate().toLocalDate())) {
                editor.setReadingDate(editor.getSupplyStartDate().toLocalDate());
            }

            // The editor only gets the active readings that are not of type O.
            List<TraditionalMeterReading> filteredReadings = new ArrayList<>(meterReadings);

            // Readings are compared by calling equals on their status and type, so both must be
            // non-null; loadReadings fills in the status for loaded readings.
            filteredReadings.removeIf(
                    reading -> !reading.getLocalMeterReadingStatus().equals(LocalMeterReadingStatus.ACTIVE) || reading.getReadingType().equals(ReadingType.O)
            );

            editor.getMeterReadings().setAll(filteredReadings);

            CustomerSession session = (CustomerSession) getSession();
            DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "Enter Meter Reading", editor);

            // The OK button is enabled only while the editor reports valid input.
            dialog.validProperty().bind(editor.validProperty());
            dialog.onClose(buttonType -> {
                if (buttonType.equals(ButtonType.OK)) {
                    ZonedDateTime readingDate = TimeUtils.LondonTime.currentOnDate(editor.getReadingDate());

                    TraditionalMeterReading reading = editor.getNewReading();
                    // Each register reading gets the type the new reading has at this point, and
                    // only then is the reading's own type taken from the editor.
                    reading.getRegisterReadings().forEach(registerReading -> registerReading.setReadingType(reading.getReadingType()));
                    reading.setReadingType(editor.getReadingType());
                    reading.setLocalMeterReadingStatus(LocalMeterReadingStatus.ACTIVE);
                    // The new reading is the opening read only when no readings at all are loaded,
                    // hidden ones included.
                    reading.setFirstRead(meterReadings.isEmpty());
                    reading.setCustomerId(session.getModelObject().getId());
                    reading.setContractId(contract.getId());
                    reading.setReadingDateAndTime(readingDate);
                    reading.setCreatedDate(ZonedDateTime.now());

                    MeterReadingRequestBehaviour behaviour = new MeterReadingRequestBehaviour();
                    // A reading dated before the supply start is sent to be submitted on the
                    // supply start date, otherwise on its own date; for example, a start of 1 May
                    // and a reading on 28 April give ON_SSD.
                    if (reading.getReadingDateAndTime().isBefore(contract.getSupplyStartDate())) {
                        behaviour.setSubmissionStyle(ReadingSubmissionStyle.ON_SSD);
                    } else {
                        behaviour.setSubmissionStyle(ReadingSubmissionStyle.ON_SPECIFIC_DATE);
                    }
                    // The request asks the service both to store the reading and to submit it.
                    behaviour.setSubmissionType(ReadingSubmissionType.PERSIST_WITH_SUBMIT);

                    MeterReadingRequest<TraditionalMeterReading> request = new MeterReadingRequest<>();
                    request.setMeterReading(reading);
                    request.setMeterReadingRequestBehaviour(behaviour);

                    shell.execute(ServiceInvocation
                            .create("Saving electricity meter reading ...",
                                    () -> userServices.submitElectricityMeterReadingRequest(request).execute())
                            .onSuccess(meterReadings::add));
                }
            });
        } else {
            shell.showError("Meter Error", "No meter registers found for this electricity meter.");
        }
    }

    @FXML
    private void onMissingOpeningMeterReading() {
        // YES opens the editor to enter readings, NO sends a request that carries only the meter
        // number, and CANCEL does nothing.
        shell.showConfirmation("Missing Opening Readings Request", "Do you want to provide readings?", List.of(ButtonType.YES, ButtonType.NO, ButtonType.CANCEL))
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES)) {

                        onMissingOpeningMeterReadingWithReadings();

                    } else if (buttonType.equals(ButtonType.NO)) {

                        TraditionalMeterReading reading = new TraditionalMeterReading();
                        // Throws if the contract has no electricity meter, so the request is never
                        // sent without a meter number.
                        reading.setMprn(Objects.requireNonNull(getMeter()).getMprn());

                        shell.execute(ServiceInvocation.create("Raise missing opening readings request ...", () -> userServices.raiseMissingOpeningRead(reading).execute())
                                .onSuccess(nothing -> shell.showInformation("Missing Opening Readings Request", "Request has been submitted.")));
                    }
                });
    }

    /**
     * Uses the same editor set-up as adding a reading. The entered reading is never marked as the
     * opening read and carries no submission behaviour. It goes to the missing opening read
     * service, and the local list is left unchanged.
     */
    private void onMissingOpeningMeterReadingWithReadings() {
        ElectricitySupplyContract contract = (ElectricitySupplyContract) getContract();
        ElectricityMeter electricityMeter = (ElectricityMeter) contract.getMeasuringPoint();
        if (!electricityMeter.getMeterRegisters().isEmpty()) {
            ElectricityMeterReadingsEditor editor = new ElectricityMeterReadingsEditor();
            editor.setMeter(electricityMeter);
            editor.setSupplyStartDate(contract.getSupplyStartDate());

            // The default reading date is moved up to the supply start date when it falls before
            // it, as in onAddMeterReading.
            if (editor.getReadingDate().isBefore(editor.getSupplyStartDate().toLocalDate())) {
                editor.setReadingDate(editor.getSupplyStartDate().toLocalDate());
            }

            // The editor only gets the active readings that are not of type O.
            List<TraditionalMeterReading> filteredReadings = new ArrayList<>(meterReadings);

            filteredReadings.removeIf(
                    reading -> !reading.getLocalMeterReadingStatus().equals(LocalMeterReadingStatus.ACTIVE) ||
                               reading.getReadingType().equals(ReadingType.O)
            );

            editor.getMeterReadings().setAll(filteredReadings);

            CustomerSession session = (CustomerSession) getSession();
            DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "Enter Meter Reading", editor);

            dialog.validProperty().bind(editor.validProperty());
            dialog.onClose(buttonType -> {
                if (buttonType.equals(ButtonType.OK)) {
                    ZonedDateTime readingDate = TimeUtils.LondonTime.currentOnDate(editor.getReadingDate());

                    TraditionalMeterReading reading = editor.getNewReading();
                    reading.getRegisterReadings().forEach(registerReading -> registerReading.setReadingType(reading.getReadingType()));
                    reading.setReadingType(editor.getReadingType());
                    reading.setLocalMeterReadingStatus(LocalMeterReadingStatus.ACTIVE);
                    // Set to false explicitly rather than derived from the list, unlike a plain
                    // new reading.
                    reading.setFirstRead(false);
                    reading.setCustomerId(session.getModelObject().getId());
                    reading.setContractId(contract.getId());
                    reading.setReadingDateAndTime(readingDate);
                    reading.setCreatedDate(ZonedDateTime.now());

                    shell.execute(ServiceInvocation.create("Raise missing opening readings request ...", () -> userServices.raiseMissingOpeningRead(reading).execute())
                            .onSuccess(nothing -> shell.showInformation("Missing Opening Readings Request", "Request has been submitted.")));
                }
            });
        } else {
            shell.showError("Meter Error", "No meter registers found for this electricity meter.");
        }
    }

    @FXML
    private void onMissingClosingMeterReading() {
        // Offers the same three choices as the opening request, but with the closing read service.
        shell.showConfirmation("Missing Closing Readings Request", "Do you want to provide readings?", List.of(ButtonType.YES, ButtonType.NO, ButtonType.CANCEL))
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES)) {
                        onMissingClosingMeterReadingWithReadings();
                    } else if (buttonType.equals(ButtonType.NO)) {
                        TraditionalMeterReading reading = new TraditionalMeterReading();
                        // Throws if there is no electricity meter, so the request always carries a
                        // meter number.
                        reading.setMprn(Objects.requireNonNull(getMeter()).getMprn());

                        shell.execute(ServiceInvocation.create("Raise missing closing readings request ...", () -> userServices.raiseMissingClosingRead(reading).execute())
                                .onSuccess(nothing -> shell.showInformation("Missing Closing Readings Request", "Request has been submitted.")));
                    }
                });
    }

    @FXML
    private void onMissingClosingMeterReadingWithReadings() {
        ElectricitySupplyContract contract = (ElectricitySupplyContract) getContract();
        ElectricityMeter electricityMeter = (ElectricityMeter) contract.getMeasuringPoint();
        if (!electricityMeter.getMeterRegisters().isEmpty()) {
            ElectricityMeterReadingsEditor editor = new ElectricityMeterReadingsEditor();
            editor.setMeter(electricityMeter);
            editor.setSupplyStartDate(contract.getSupplyStartDate());

            if (editor.getReadingDate().isBefore(editor.getSupplyStartDate().toLocalDate())) {
                editor.setReadingDate(editor.getSupplyStartDate().toLocalDate());
            }

            // The editor only gets the active readings that are not of type O.
            List<TraditionalMeterReading> filteredReadings = new ArrayList<>(meterReadings);

            filteredReadings.removeIf(
                    reading -> !reading.getLocalMeterReadingStatus().equals(LocalMeterReadingStatus.ACTIVE) ||
                               reading.getReadingType().equals(ReadingType.O)
            );

            editor.getMeterReadings().setAll(filteredReadings);

            CustomerSession session = (CustomerSession) getSession();
            DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "Enter Meter Reading", editor);

            dialog.validProperty().bind(editor.validProperty());
            dialog.onClose(buttonType -> {
                if (buttonType.equals(ButtonType.OK)) {
                    ZonedDateTime readingDate = TimeUtils.LondonTime.currentOnDate(editor.getReadingDate());

                    TraditionalMeterReading reading = editor.getNewReading();
                    reading.getRegisterReadings().forEach(registerReading -> registerReading.setReadingType(reading.getReadingType()));
                    reading.setReadingType(editor.getReadingType());
                    reading.setLocalMeterReadingStatus(LocalMeterReadingStatus.ACTIVE);
                    // A closing reading is never marked as the opening read.
                    reading.setFirstRead(false);
                    reading.setCustomerId(session.getModelObject().getId());
                    reading.setContractId(contract.getId());
                    reading.setReadingDateAndTime(readingDate);
                    reading.setCreatedDate(ZonedDateTime.now());

                    shell.execute(ServiceInvocation.create("Raise missing closing readings request ...", () -> userServices.raiseMissingClosingRead(reading).execute())
                            .onSuccess(nothing -> shell.showInformation("Missing Closing Readings Request", "Request has been submitted.")));
                }
            });
        } else {
            shell.showError("Meter Error", "No meter registers found for this electricity meter.");
        }
    }

    public BillingGroup getBillingGroup() {
        return billingGroup.get();
    }

    public ObjectProperty<BillingGroup> billingGroupProperty() {
        return billingGroup;
    }

    public void setBillingGroup(BillingGroup billingGroup) {
        this.billingGroup.set(billingGroup);
    }

    @FXML
    private void onSimulateAdhocBill() {
        // Sends whatever billing group was last set, as a simulation request rather than a real
        // bill.
        module.sendAdhocBill(getBillingGroup(), RequestType.SIMULATION);
    }

    @FXML
    private void onEnterEAC() {
        // The module calls back with the resulting estimates, which replace the list and so redraw
        // the chart and counter.
        module.enterEAC(getContract(), estimateConsumptions::setAll);
    }

    @FXML
    private void onShowEacDetails() {
        // Shows the loaded estimates as a property table; the list is passed in as is, with no
        // filtering by register or year.
        shell.showPropertiesInTable("Estimated Consumptions", "", estimateConsumptions);
    }

    @FXML
    private void onShowAnnualisedDetails() {
        // Shows every loaded advance, including those for registers and years the chart does not
        // draw.
        shell.showPropertiesInTable("Annualised Advances", "", annualisedAdvances);
    }
}
