/*
 * Builds a manual estimated bill request in one of two ways: from from/to register readings
 * entered in two nested panes, or from the newest estimated annual consumption figures loaded for
 * the contract's meter point. initialize links the toggle buttons and the estimationRoute property
 * both ways, shows each panel only for its route or duration choice, and mirrors the inherited
 * registers, bills and customer into both panes. A contract change starts a service call whose
 * results fill the estimates list. That list rebuilds the register and value labels and feeds a
 * validation check. getRequest later reads all this state to assemble the request.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.net.URL;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated.EstimationRoute;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated.ManualEstimatedBillRequest;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated.ManualEstimatedDurationType;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated.ManualEstimatedReading;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated.ManualEstimatedReadingType;
import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.meter.data.common.RegistrableMeasurementPoint;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.EstimatedAnnualConsumption;
import uk.co.pelmedor.crm.user.management.service.model.ReadingType;
import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.util.EnumStringConverter;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

/**
 * Relies on the base class for the registers, bills, contract, customer, billing group, validator,
 * auto-commit and save flags and the shell used to run service calls.
 */
public class ManualEstimatedBillController extends AbstractManualBillController {

    @FXML
    private Label eacDateLabel;

    @FXML
    private CrmCalendarPicker eacDatePicker;

    @FXML
    private ComboBox<ManualEstimatedDurationType> eacDurationBox;

    @FXML
    private VBox eacRegistersBox;

    @FXML
    private VBox eacValuesBox;

    @FXML
    private Label eacCreationDateLabel;

    @FXML
    private VBox manualBox;

    @FXML
    private GridPane fromLatestEacBox;

    @FXML
    private GridPane fromLatestEacBox2;

    @FXML
    private ToggleButton fromLatestEacButton;

    @FXML
    private ToggleButton manualButton;

    @FXML
    private Node toRegisterPane;

    @FXML
    private Node fromRegisterPane;

    /**
     * FXMLLoader injects each nested controller by the include's fx:id plus "Controller"; the from
     * side uses the actual-register pane type, the to side the estimated one.
     */
    @FXML
    private ManualActualRegisterPaneController fromRegisterPaneController;

    @FXML
    private ManualEstimatedRegisterPaneController toRegisterPaneController;

    /**
     * Used only to fetch the consumption figures for the contract's MPRN.
     */
    @Inject
    private UserServices userServices;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        super.initialize(location, resources);

        // Defaults the from date to the first day of the previous month, so any day in March gives
        // 1 February.
        fromRegisterPaneController.setDate(LocalDate.now().minusMonths(1).with(TemporalAdjusters.firstDayOfMonth()));

        // Each from-date change moves the to date to the last day of the same month, so 1 February
        // gives 28 or 29 February. Calling getDate() here revalidates the property, so later
        // changes fire this listener again.
        fromRegisterPaneController.dateProperty().addListener((InvalidationListener) it -> {
            toRegisterPaneController.setDate(fromRegisterPaneController.getDate().with(TemporalAdjusters.lastDayOfMonth()));
        });

        // Selecting the first entry means a duration is chosen from the start; getRequest calls
        // equals on this value in the latest-EAC route.
        eacDurationBox.getItems().setAll(ManualEstimatedDurationType.values());
        eacDurationBox.getSelectionModel().select(0);

        eacDurationBox.setConverter(new EnumStringConverter());

        // The date picker and its label are shown and take layout space only while the duration is
        // DATE.
        eacDatePicker.visibleProperty().bind(eacDurationBox.valueProperty().isEqualTo(ManualEstimatedDurationType.DATE));
        eacDatePicker.managedProperty().bind(eacDurationBox.valueProperty().isEqualTo(ManualEstimatedDurationType.DATE));

        eacDateLabel.visibleProperty().bind(eacDurationBox.valueProperty().isEqualTo(ManualEstimatedDurationType.DATE));
        eacDateLabel.managedProperty().bind(eacDurationBox.valueProperty().isEqualTo(ManualEstimatedDurationType.DATE));

        // Keeps the buttons in step when the route is set from code. With the two button listeners
        // below, this is a two-way link that stops because re-selecting a selected button or
        // setting the same route raises no new event.
        estimationRouteProperty().addListener((InvalidationListener) it -> {
            if (getEstimationRoute().equals(EstimationRoute.MANUAL_ENTRY)) {
                manualButton.setSelected(true);
            } else {
                fromLatestEacButton.setSelected(true);
            }
        });

        manualButton.selectedProperty().addListener((InvalidationListener) it -> {
            // Only a button becoming selected acts, so one being deselected leaves the route as it
            // is.
            if (manualButton.isSelected()) {
                setEstimationRoute(EstimationRoute.MANUAL_ENTRY);
            }
        });

        fromLatestEacButton.selectedProperty().addListener((InvalidationListener) it -> {
            if (fromLatestEacButton.isSelected()) {
                setEstimationRoute(EstimationRoute.LATEST_EAC);
            }
        });

        // Each route's panels are visible and managed only while that route is active, so hidden
        // panels leave no gap.
        manualBox.visibleProperty().bind(estimationRouteProperty().isEqualTo(EstimationRoute.MANUAL_ENTRY));
        manualBox.managedProperty().bind(estimationRouteProperty().isEqualTo(EstimationRoute.MANUAL_ENTRY));

        fromLatestEacBox.visibleProperty().bind(estimationRouteProperty().isEqualTo(EstimationRoute.LATEST_EAC));
        fromLatestEacBox.managedProperty().bind(estimationRouteProperty().isEqualTo(EstimationRoute.LATEST_EAC));

        fromLatestEacBox2.visibleProperty().bind(estimationRouteProperty().isEqualTo(EstimationRoute.LATEST_EAC));
        fromLatestEacBox2.managedProperty().bind(estimationRouteProperty().isEqualTo(EstimationRoute.LATEST_EAC));

        // Each pane's register and bill lists become mirrors of this controller's lists and follow
        // every later change.
        Bindings.bindContent(fromRegisterPaneController.getRegisters(), getRegisters());
        Bindings.bindContent(fromRegisterPaneController.getBills(), getBills());

        Bindings.bindContent(toRegisterPaneController.getRegisters(), getRegisters());
        Bindings.bindContent(toRegisterPaneController.getBills(), getBills());

        fromRegisterPaneController.customerProperty().bind(customerProperty());
        // Both panes add their own checks to the shared validator, so their errors count toward
        // this form's validity.
        fromRegisterPaneController.createChecks(getValidator());

        toRegisterPaneController.customerProperty().bind(customerProperty());
        toRegisterPaneController.createChecks(getValidator());

        // Starts on manual entry; the route listener above then selects the manual button.
        setEstimationRoute(EstimationRoute.MANUAL_ENTRY);

        // when the estimates list changes, add labels for the date, register id
        // and value. this will retrieve it from the estimates list

        getEstimates().addListener((Observable it) -> {
            // The labels are rebuilt from scratch on each change, and the register and value
            // labels are added in the same order so the two boxes line up row by row.
            eacRegistersBox.getChildren().clear();
            eacValuesBox.getChildren().clear();

            if (!getEstimates().isEmpty()) {
                // The date label comes from the first estimate only; if that date is null, the
                // label keeps its previous text.
                EstimatedAnnualConsumption firstEstimatedAnnualConsumption = getEstimates().getFirst();
                ZonedDateTime effectiveFromSettlementDate = firstEstimatedAnnualConsumption.getEffectiveFromSettlementDate();
                if (effectiveFromSettlementDate != null) {
                    eacCreationDateLabel.setText(DateTimeFormatters.Date.SHORT_FORMATTER.format(effectiveFromSettlementDate));
                }

                getEstimates().forEach(e -> {
                    String registerId = e.getRegisterId();
                    Label registerLabel;
                    if (StringUtils.isNotBlank(registerId)) {
                        registerLabel = new Label(registerId);
                    } else {
                        // A blank register id is shown as "---" so the value row still has a
                        // partner.
                        registerLabel = new Label("---");
                    }
                    registerLabel.getStyleClass().add("field-value");
                    eacRegistersBox.getChildren().add(registerLabel);

                    // Shows the raw double text, so 3100 appears as "3100.0".
                    Label valueLabel = new Label(Double.toString(e.getEstimatedAnnualConsumption()));
                    valueLabel.getStyleClass().add("field-value");
                    eacValuesBox.getChildren().add(valueLabel);
                });
            }
        });

        // When the contract changes, load the latest eac from the service

        contractProperty().addListener((InvalidationListener) it -> {
            // For a contract that is not an energy supply contract, nothing is loaded and the
            // estimates keep their previous contents.
            ServiceContract contract = getContract();

            if (contract instanceof EnergySupplyContract energySupplyContract) {
                RegistrableMeasurementPoint measuringPoint = energySupplyContract.getMeasuringPoint();
                String mprn = measuringPoint.getMprn();

                shell.execute(ServiceInvocation.create("Loading latest EAC", () -> userServices.getEstimatedAnnualConsumption(mprn).execute())
                        .onSuccess(consumptions -> {
                            // An empty result also leaves the estimates unchanged.
                            if (!consumptions.isEmpty()) {

                                consumptions.forEach(con -> System.out.println("con: " + con.getEffectiveFromSettlementDate()));

                                // Takes the newest settlement date by sorting in reverse order and
                                // keeping the first.
                                Optional<ZonedDateTime> latestDate = consumptions.stream()
                                        .map(EstimatedAnnualConsumption::getEffectiveFromSettlementDate)
                                        .sorted(Comparator.reverseOrder())
                                        .findFirst();

                                if (latestDate.isPresent()) {
                                    ZonedDateTime zonedDateTime = latestDate.get();
                                    System.out.println("latest date: " + zonedDateTime);
                                    // Keeps every figure that shares the newest date, usually one
                                    // per register: for dates D1, D2, D2 (D2 newest), both D2
                                    // entries are kept.
                                    List<EstimatedAnnualConsumption> latestEACs = consumptions.stream()
                                            .filter(con -> Objects.equals(con.getEffectiveFromSettlementDate(), zonedDateTime))
                                            .collect(Collectors.toList());

                                    // Replacing the contents fires the label listener above and
                                    // re-runs the validator check that depends on estimates.
                                    getEstimates().setAll(latestEACs);
                                }
                            }
                        }));
            }
        });

        getValidator()
                .createCheck()
                .dependsOn("estimationRoute", estimationRouteProperty())
                .dependsOn("estimates", estimatesProperty())
                .immediateClear()
                .withMethod(context -> {
                    EstimationRoute route = context.get("estimationRoute");
                    // The latest-EAC route cannot produce a request basis without figures, so an
                    // empty list is flagged; manual entry is left to the panes' own checks.
                    if (route.equals(EstimationRoute.LATEST_EAC) && getEstimates().isEmpty()) {
                        context.error("No estimated consumptions available");
                    }
                });
    }


    // Estimates

    private final ListProperty<EstimatedAnnualConsumption> estimates = new SimpleListProperty<>(this, "estimates", FXCollections.observableArrayList());

    public ObservableList<EstimatedAnnualConsumption> getEstimates() {
        return estimates.get();
    }

    public ListProperty<EstimatedAnnualConsumption> estimatesProperty() {
        return estimates;
    }

    public void setEstimates(ObservableList<EstimatedAnnualConsumption> estimates) {
        this.estimates.set(estimates);
    }


    // Estimation route

    private final ObjectProperty<EstimationRoute> estimationRoute = new SimpleObjectProperty(this, "type");

    public EstimationRoute getEstimationRoute() {
        return estimationRoute.get();
    }

    public ObjectProperty<EstimationRoute> estimationRouteProperty() {
        return estimationRoute;
    }

    public void setEstimationRoute(final EstimationRoute estimationRoute) {
        this.estimationRoute.set(estimationRoute);
    }

    /**
     * Returns null when no contract is set. Otherwise it copies the route, flags, contract,
     * customer and billing group ids, and a billing group must be present. Manual entry takes both
     * readings from the panes. The latest-EAC route builds two ESTIMATE readings with the same
     * date and one shared helper that carries the duration type.
     */
    public ManualEstimatedBillRequest getRequest() {
        ServiceContract contract = getContract();

        if (contract != null) {
            ServiceContract serviceContract = getContract();

            ManualEstimatedBillRequest request = new ManualEstimatedBillRequest();
            request.setRouteType(getEstimationRoute());
            request.setAutoCommit(isAutoCommit());
            request.setSaveEstimateToDb(isSaveEstimates());

            request.setContractId(serviceContract.getServiceContractId());
            request.setCustomerId(serviceContract.getCustomerId());
            request.setBillingGroupId(getBillingGroup().getId());

            // Any route other than MANUAL_ENTRY takes the latest-EAC branch.
            if (getEstimationRoute().equals(EstimationRoute.MANUAL_ENTRY)) {
                request.setFrom(fromRegisterPaneController.getManualEstimatedReading());
                request.setTo(toRegisterPaneController.getManualEstimatedReading());
            } else {
                // this is from latest EAC route. we need to create a couple of
                // manual readings with meb readings to apply the EAC

                ManualEstimatedReading.BillEstimationHelper helper = new ManualEstimatedReading.BillEstimationHelper();
                helper.setDurationType(eacDurationBox.getValue());
                // The reading date is the current time, unless the duration is DATE.
                ZonedDateTime readingDate = ZonedDateTime.now();
                if (eacDurationBox.getValue().equals(ManualEstimatedDurationType.DATE)) {
                    // For DATE, the reading is placed at noon London time on the picked day, so a
                    // date must be picked when DATE is chosen.
                    readingDate = TimeUtils.LondonTime.noon(eacDatePicker.getValue());
                }

                ManualEstimatedReading fromReading = new ManualEstimatedReading();
                fromReading.setReadingType(ManualEstimatedReadingType.ESTIMATE);
                fromReading.setReadingDate(readingDate);
                // Each reading gets its own list from a separate call, so the from and to readings
                // never share one list.
                fromReading.setRegisterReadings(createRegisterReadingList(readingDate));
                fromReading.setEstimationHelper(helper);
                request.setFrom(fromReading);

                ManualEstimatedReading toReading = new ManualEstimatedReading();
                toReading.setReadingType(ManualEstimatedReadingType.ESTIMATE);
                toReading.setReadingDate(readingDate);
                toReading.setRegisterReadings(createRegisterReadingList(readingDate));
                toReading.setEstimationHelper(helper);
                request.setTo(toReading);
            }

            return request;
        }

        return null;
    }

    /**
     * Makes one MEB register reading, with no value set, for each register, all stamped with the
     * given date. With no registers, it returns an empty list.
     */
    private List<RegisterReading> createRegisterReadingList(ZonedDateTime readingDate) {
        List<RegisterReading> result = new ArrayList<>();

        for (MeterRegister register : getRegisters()) {
            RegisterReading rr = new RegisterReading();
            rr.setReadingType(ReadingType.MEB);
            rr.setRegisterId(register.getRegisterId());
            rr.setReadingDateTime(readingDate);
            result.add(rr);
        }

        return result;
    }
}
