/*
 * Drives the meter-data panel of a customer contract screen in a JavaFX desktop client. Whenever
 * the inherited contract property changes, updateView reads the contract's measuring point and
 * reshapes the panel for an electricity or gas meter. It fills the property list, the address, the
 * distribution region map, the settlement labels and the smartMeter flag, while a second listener
 * fetches the previous energy supplier through the shell. Menu actions open dialogs or
 * confirmations and, once accepted, build requests from the current contract and send them through
 * the injected service clients with shell.execute. The handlers read getContract() when the dialog
 * closes, so they act on whatever contract is current at that moment.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.gemsfx.util.SimpleStringConverter;
import com.dlsc.retrofitfx.HttpStatusCode;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.contract.management.model.AgentFaultyMeterExchangeInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentMeterDeenergiseInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentMeterInvestigationInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentMeterReenergiseInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentMeterRelocationInstruction;
import uk.co.pelmedor.crm.contract.management.model.AgentNewMeterInstallationInstruction;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.EnergySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.MeterEmergencyCreditInstruction;
import uk.co.pelmedor.crm.contract.management.model.MeteringSystemRequestInstruction;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.faster.switching.service.agent.model.DomesticPremisesIndicatorUpdateRequest;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegions;
import uk.co.pelmedor.crm.market.model.GasDistributionRegion;
import uk.co.pelmedor.crm.market.model.GasDistributionRegions;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.GasMeter;
import uk.co.pelmedor.crm.meter.data.common.RegistrableMeasurementPoint;
import uk.co.pelmedor.crm.meter.data.hub.service.client.MeterDataHubServices;
import uk.co.pelmedor.crm.user.management.service.client.IndustryAgentServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.util.ElectricityMeterUtil;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils.LondonTime;
import uk.co.pelmedor.desktop.crmshell.view.MeterInfoView;
import uk.co.pelmedor.desktop.crmshell.view.PropertyDetailView;
import uk.co.pelmedor.desktop.crmshell.view.PropertyItem;
import uk.co.pelmedor.desktop.crmshell.view.map.ElectricityDistributionRegionsMapView;
import uk.co.pelmedor.desktop.crmshell.view.map.GasDistributionRegionsMapView;
import uk.co.pelmedor.desktop.crmshell.view.meter.EditElectricityMeterView;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.ui.module.customer.view.AbstractContractControllerBase;

import static org.apache.commons.lang3.StringUtils.isNotBlank;
import static uk.co.pelmedor.crm.market.model.EnergisationStatus.D;
import static uk.co.pelmedor.crm.market.model.EnergisationStatus.E;

/**
 * Relies on the base class for contractProperty, getContract and the shell that runs service calls
 * and shows dialogs.
 */
public class MeterDataController extends AbstractContractControllerBase {

    /**
     * For an electricity meter updateView replaces these items with a fixed list plus exactly one
     * energisation item; the gas branch leaves the items as they were.
     */
    @FXML
    private MenuButton meterActionsMenuButton;
    /**
     * Shows the loading, success or error state of the previous-supplier lookup started by the
     * contract listener registered in initialize.
     */
    @FXML
    private LoadingPane previousSupplierLoadingPane;
    @FXML
    private PropertyDetailView previousSupplierPropertyDetailView;
    /**
     * Gets the shell and agent services in initialize and has its contract bound to this
     * controller's contract, so it follows every contract change; the "Appoint new agent" item
     * delegates to it.
     */
    @FXML
    private AgentAppointmentView agentAppointmentView;
    /**
     * Tracks a meter refresh in onRefreshMeterData: load before the call, then success or the
     * failure text.
     */
    @FXML
    private LoadingPane dataLoadingPane;

    /**
     * The settlement title and both electricity panes are shown and managed only for electricity
     * meters; for gas both flags are set false so they take no layout space.
     */
    @FXML
    private SectionPane settlementParametersTitle;
    @FXML
    private GridPane electricityMeterPane1;
    @FXML
    private SectionPane electricityMeterPane2;
    /**
     * These six labels are filled only by the electricity updatePropertyView, with the
     * measurement, profile and meter time switch classes and their dates; the gas path leaves them
     * untouched.
     */
    @FXML
    private Label parameterMCLabel;
    @FXML
    private Label parameterPCLabel;
    @FXML
    private Label parameterMTCLabel;
    @FXML
    private Label parameterMCDateLabel;
    @FXML
    private Label parameterPCDateLabel;
    @FXML
    private Label parameterMTCDateLabel;

    /**
     * The electricity map is shown for electricity meters; the gas map is shown only when a gas
     * meter's LDZ resolves to a known region.
     */
    @FXML
    private ElectricityDistributionRegionsMapView electricityRegionsMap;
    @FXML
    private GasDistributionRegionsMapView gasRegionsMap;

    @FXML
    private PropertyDetailView propertyView;
    @FXML
    private MeterInfoView meterInfoView;

    /**
     * Shows "<id> <area name>" of the resolved region and is cleared for gas before the lookup.
     */
    @FXML
    private Label regionNameText;
    @FXML
    private Label meterAddressText;

    /**
     * userServices covers previous supplier, electricity refresh, meter edits and the domestic
     * indicator; industryAgentServices sends the agent instructions and is also handed to
     * agentAppointmentView.
     */
    @Inject
    private UserServices userServices;
    @Inject
    private MeterDataHubServices meterDataHubServices;
    @Inject
    private IndustryAgentServices industryAgentServices;
    @Inject
    private ElectricityMeterUtil electricityMeterUtil;

    /**
     * Each item is created once per controller and reused, so the handlers wired in initialize
     * stay attached when updateView puts the same instances back into the menu with setAll.
     */
    private final MenuItem newMeterItem = new MenuItem("New meter connection");
    private final MenuItem appointNewAgentItem = new MenuItem("Appoint new agent");

    private final MenuItem meterInvestigationItem = new MenuItem("Meter investigation");
    private final MenuItem faultyMeterExchangeItem = new MenuItem("Faulty meter exchange");
    private final MenuItem meterRelocationItem = new MenuItem("Meter relocation");
    private final MenuItem emergencyCreditItem = new MenuItem("Emergency credit");
    private final MenuItem reEnergiseMeterItem = new MenuItem("Meter re-energise");
    private final MenuItem deEnergiseMenuItem = new MenuItem("Meter de-energise");
    private final MenuItem affirmMeteringDetailsItem = new MenuItem("Affirm metering details");
    private final MenuItem updateRegistrationDetailsItem = new MenuItem("Update registration details");

    private final MenuItem editMeterInformation = new MenuItem("Edit meter details");
    private final MenuItem updateMeterDomesticIndicator = new MenuItem("Update domestic indicator");
    private final MenuItem installCheckMeterItem = new MenuItem("Install check meter");

    /**
     * True only while an electricity meter whose type electricityMeterUtil classes as SMETS2 is
     * shown; gas meters reset it to false.
     */
    private final BooleanProperty smartMeter = new SimpleBooleanProperty(this, "smartMeter", false);

    /**
     * Wires the menu handlers, passes dependencies into the child views, then registers two
     * contract listeners: one redraws the panel through updateView, the other reloads the previous
     * supplier. updateView is also called once directly so an already set contract is shown, but
     * the previous-supplier lookup only starts on a later contract change.
     */
    public void initialize(URL location, ResourceBundle resources) {

        // Starts disabled, and nothing in this class enables it.
        appointNewAgentItem.setDisable(true);

        newMeterItem.setOnAction(evt -> onNewMeterConnection());
        appointNewAgentItem.setOnAction(evt -> onAppointNewAgent());

        meterInvestigationItem.setOnAction(evt -> onMeterInvestigation());
        faultyMeterExchangeItem.setOnAction(evt -> onFaultyMeterExchange());
        meterRelocationItem.setOnAction(evt -> onMeterRelocation());
        emergencyCreditItem.setOnAction(evt -> onEmergencyCredit());
        reEnergiseMeterItem.setOnAction(evt -> onMeterReEnergise());
        deEnergiseMenuItem.setOnAction(evt -> onMeterDeEnergise());
        affirmMeteringDetailsItem.setOnAction(evt -> onAffirmMeteringDetails());
        updateRegistrationDetailsItem.setOnAction(evt -> onUpdateRegistrationDetails());

        editMeterInformation.setOnAction(evt -> onEditMeterDetails());
        updateMeterDomesticIndicator.setOnAction(evt -> onUpdateDomesticIndicator());
        installCheckMeterItem.setOnAction(evt -> onInstallCheckMeter());

        // The child views get the shell before the binding below pushes the contract into
        // agentAppointmentView.
        agentAppointmentView.setShell(shell);
        agentAppointmentView.setIndustryAgentServices(industryAgentServices);
        meterInfoView.setShell(shell);

        // An InvalidationListener fires on invalidation, and the getContract() call inside
        // updateView reads the value again, which re-arms the listener for the next change.
        contractProperty().addListener((InvalidationListener) observable -> updateView());
        updateView();

        agentAppointmentView.contractProperty().bind(contractProperty());

        // These four items are created once with placeholder values; the listener below only
        // overwrites their values, so the same item objects serve every contract.
        PropertyItem nameItem = new PropertyItem("NAME", "Northwind Power");
        nameItem.getStyleClass().add("emphasize-value");
        PropertyItem contractDurationItem = new PropertyItem("CONTRACT DURATION", "1 Year");
        PropertyItem mpidItem = new PropertyItem("MPID", "NWPR");
        PropertyItem contactItem = new PropertyItem("CONTACT DETAILS", "");
        Label link = new Label("Go to link");
        link.getStyleClass().add("link");
        link.setGraphic(new FontIcon(MaterialDesign.MDI_LINK));
        contactItem.setGraphic(link);

        previousSupplierPropertyDetailView.getItems().setAll(nameItem, contractDurationItem, mpidItem, contactItem);

        // Each contract change blanks the four items and disables the view before the lookup, so
        // supplier data from the previous contract is not shown while loading.
        contractProperty().addListener((InvalidationListener) observable -> {
            // reset to loading state
            nameItem.setValue("");
            contractDurationItem.setValue("");
            mpidItem.setValue("");
            contactItem.setValue("");
            previousSupplierPropertyDetailView.setDisable(true);

            previousSupplierLoadingPane.setStatus(LoadingPane.LoadingStatus.LOADING);

            ServiceContract contract = getContract();
            // Pattern matching sends both null and non-energy contracts to the else branch, which
            // sets the pane to ERROR without a service call.
            if (contract instanceof EnergySupplyContract serviceContract) {
                RegistrableMeasurementPoint measuringPoint = serviceContract.getMeasuringPoint();
                String mprn = measuringPoint.getMprn();

                // The lambda performs the call, and shell.execute runs the invocation and routes
                // its outcome to whichever handler below matches.
                var sib = ServiceInvocation.create(
                        "Loading previous supplier ...",
                        () -> userServices.getPreviousEnergySupplier(mprn).execute());
                shell.execute(sib.onSuccess(previousEnergySupplier -> {
                    previousSupplierLoadingPane.setStatus(LoadingPane.LoadingStatus.SUCCESS);
                    // A null supplier still counts as success: the pane shows SUCCESS, but the
                    // detail view stays disabled with the blank values set above.
                    if (previousEnergySupplier != null) {
                        previousSupplierPropertyDetailView.setDisable(false);
                        nameItem.setValue(previousEnergySupplier.getName());
                        LocalDate fromDate = previousEnergySupplier.getValidFrom();
                        LocalDate toDate = previousEnergySupplier.getValidTo();
                        contractDurationItem.setValue(computeDuration(fromDate, toDate));
                        mpidItem.setValue(previousEnergySupplier.getMpid());
                        contactItem.setValue(previousEnergySupplier.getUrl());
                    }
                }).onException((title, exc) -> {
                    // Exceptions, failures and a 404 each put the pane into its error state with
                    // the text given, so a 404 reads as an error rather than as "no previous
                    // supplier".
                    previousSupplierLoadingPane.error(exc.getLocalizedMessage());
                }).onFailure((title, error) -> {
                    previousSupplierLoadingPane.error(error);
                }).onStatusCode(HttpStatusCode.NOT_FOUND, (title, msg) -> {
                    previousSupplierLoadingPane.error(msg);
                }));
            } else {
                previousSupplierLoadingPane.setStatus(LoadingPane.LoadingStatus.ERROR);
            }
        });
    }

    private String computeDuration(LocalDate fromDate, LocalDate toDate) {
        // todo make computed
        return "unknown";
    }

    public boolean isSmartMeter() {
        return smartMeter.get();
    }

    /**
     * Standard JavaFX property trio, so other views can bind to or observe the flag that
     * updateView sets.
     */
    public BooleanProperty smartMeterProperty() {
        return smartMeter;
    }

    public void setSmartMeter(boolean smartMeter) {
        this.smartMeter.set(smartMeter);
    }

    /**
     * Redraws the panel for the current contract and does nothing when the contract is null. A
     * non-null contract is cast to EnergySupplyContract without a check, so any other
     * ServiceContract throws ClassCastException. A measuring point that is neither electricity nor
     * gas, including null, only clears meterInfoView.
     */
    private void updateView() {

        ServiceContract contract = getContract();
        if (contract != null) {
            Object measurementPoint = ((EnergySupplyContract) contract).getMeasuringPoint();
            if (measurementPoint instanceof ElectricityMeter meter) {
                settlementParametersTitle.setVisible(true);
                settlementParametersTitle.setManaged(true);
                electricityMeterPane1.setManaged(true);
                electricityMeterPane1.setVisible(true);
                electricityMeterPane1.setManaged(true);
                electricityMeterPane2.setVisible(true);
                electricityMeterPane2.setManaged(true);

                meterInfoView.setVisible(true);
                meterInfoView.setManaged(true);
                meterInfoView.setMeter(meter);

                // setAll rebuilds the list on every redraw, so the energisation item added below
                // never accumulates across contract changes.
                meterActionsMenuButton.getItems().setAll(
                        newMeterItem,
                        appointNewAgentItem,
                        meterInvestigationItem,
                        faultyMeterExchangeItem,
                        meterRelocationItem,
                        emergencyCreditItem,
                        affirmMeteringDetailsItem,
                        updateRegistrationDetailsItem,
                        updateMeterDomesticIndicator,
                        installCheckMeterItem,
                        editMeterInformation
                );
                // A missing status is treated as D, so the menu then offers re-energise. Example:
                // "e" matches E case-insensitively and adds de-energise; null, "D" or any other
                // value adds re-energise.
                String energisationStatus = meter.getEnergisationStatus();
                if (energisationStatus == null) {
                    energisationStatus = D.name();
                }
                boolean isEnergized = energisationStatus.equalsIgnoreCase(E.name());
                if (isEnergized) {
                    meterActionsMenuButton.getItems().add(deEnergiseMenuItem);
                } else {
                    meterActionsMenuButton.getItems().add(reEnergiseMeterItem);
                }

                electricityRegionsMap.setVisible(true);
                gasRegionsMap.setVisible(false);

                // A non-blank single-line address is split at ", " into lines; for example "1 High
                // St, Leeds, LS1 1AA" becomes three lines.
                String addressAsLine = meter.getAddressAsLine();
                if (isNotBlank(addressAsLine)) {
                    meterAddressText.setText(addressAsLine.replace(", ", "\n"));
                } else {
                    // Otherwise the nine address lines and the postcode are joined, blank ones
                    // skipped, each followed by a newline, and the final newline is cut. Example:
                    // line1 "1 High St", line3 "Leeds", postcode "LS1 1AA" gives "1 High
                    // St\nLeeds\nLS1 1AA\n", trimmed to end at "LS1 1AA". If all are blank the
                    // string is empty, lastIndexOf returns -1 and the label is emptied.
                    StringBuilder sb = new StringBuilder();
                    maybeAddAddressLine(sb, meter.getAddressline1());
                    maybeAddAddressLine(sb, meter.getAddressline2());
                    maybeAddAddressLine(sb, meter.getAddressline3());
                    maybeAddAddressLine(sb, meter.getAddressline4());
                    maybeAddAddressLine(sb, meter.getAddressline5());
                    maybeAddAddressLine(sb, meter.getAddressline6());
                    maybeAddAddressLine(sb, meter.getAddressline7());
                    maybeAddAddressLine(sb, meter.getAddressline8());
                    maybeAddAddressLine(sb, meter.getAddressline9());
                    maybeAddAddressLine(sb, meter.getPostcode());
                    String str = sb.toString();
                    int indexOfLastNewline = str.lastIndexOf('\n');
                    if (indexOfLastNewline != -1) {
                        str = str.substring(0, indexOfLastNewline);
                    }
                    meterAddressText.setText(str);
                }

                // The region found from the meter's current GSP group id drives both the label
                // text and the highlighted area on the electricity map.
                ElectricityDistributionRegion region = ElectricityDistributionRegions.getRegionByGroupGspId(meter.getCurrentGspGroupId());
                regionNameText.setText(region.getGspGroupId() + " " + region.getAreaName());
                electricityRegionsMap.setRegion(region);

                smartMeter.set(electricityMeterUtil.isSMETS2(meter.getMeterType()));

                // Runs last, so the property list and settlement labels show the same meter
                // already given to meterInfoView.
                updatePropertyView(meter);
            } else if (measurementPoint instanceof GasMeter gasMeter) {

                // Hides every electricity-only pane and meterInfoView; the actions menu is not
                // touched in this branch.
                settlementParametersTitle.setVisible(false);
                settlementParametersTitle.setManaged(false);
                electricityMeterPane1.setVisible(false);
                electricityMeterPane1.setManaged(false);
                electricityMeterPane2.setVisible(false);
                electricityMeterPane2.setManaged(false);
                meterInfoView.setVisible(false);
                meterInfoView.setManaged(false);
                electricityRegionsMap.setVisible(false);
                gasRegionsMap.setVisible(true);

                // map gas meter properties
                String addressAsLine = gasMeter.getAddressAsLine();
                // A null single-line address empties the label; this branch has no fallback to the
                // individual address lines.
                if (addressAsLine != null) {
                    meterAddressText.setText(addressAsLine.replace(",", "\n,"));
                } else {
                    meterAddressText.setText("");
                }

                // The label and gas map start cleared and hidden and are filled only when the LDZ
                // is non-blank and GasDistributionRegions knows it, so an unknown LDZ leaves no
                // map and no region name.
                regionNameText.setText("");
                gasRegionsMap.setVisible(false);
                if (isNotBlank(gasMeter.getLDZ())) {
                    GasDistributionRegion region = GasDistributionRegions.getRegionByLdz(gasMeter.getLDZ());
                    if (region != null) {
                        regionNameText.setText(region.getLdz() + " " + region.getAreaName());
                        gasRegionsMap.setRegion(region);
                        gasRegionsMap.setVisible(true);
                    }
                }

                smartMeter.set(false);
                updatePropertyView(gasMeter);
            } else {
                meterInfoView.setMeter(null);
            }
        }
    }

    /**
     * Appends a non-blank line followed by "\n"; blank or null lines are dropped, so the address
     * has no empty lines.
     */
    private void maybeAddAddressLine(StringBuilder sb, String line) {
        if (isNotBlank(line)) {
            sb.append(line);
            sb.append("\n");
        }
    }

    /**
     * Reads the MPRN from the current contract's measuring point at call time. The contract is
     * cast to EnergySupplyContract unchecked, and a null measuring point throws
     * IllegalArgumentException instead of returning null. The result can still be null when the
     * meter itself has no MPRN, which is what the callers' null checks guard.
     */
    private String getMPRN() {
        ServiceContract serviceContract = getContract();
        RegistrableMeasurementPoint measurementPoint = ((EnergySupplyContract) serviceContract).getMeasuringPoint();
        if (measurementPoint != null) {
            return measurementPoint.getMprn();
        }
        throw new IllegalArgumentException("missing measurement point");
    }

    /**
     * Rebuilds the electricity property list from scratch in a fixed order and fills the six
     * settlement labels. The designation is matched case-insensitively: "NonDomestic" shows "Non
     * Domestic Property", while null or any unlisted value shows "Unknown".
     */
    private void updatePropertyView(ElectricityMeter meter) {

        propertyView.getItems().clear();

        addPropertyItem("MPAN", meter.getMprn());

        String designation = meter.getMpanDesignation();

        if ("domestic".equalsIgnoreCase(designation)) {
            addPropertyItem("DESIGNATION", "Domestic Property");
        } else if ("nondomestic".equalsIgnoreCase(designation)) {
            addPropertyItem("DESIGNATION", "Non Domestic Property");
        } else if ("commercial".equalsIgnoreCase(designation)) {
            addPropertyItem("DESIGNATION", "Commercial Property");
        } else {
            addPropertyItem("DESIGNATION", "Unknown");
        }

        addPropertyItem("CURRENT SUPPLIER", meter.getCurrentSupplier());
        addPropertyItem("SERIAL NUMBER", meter.getMeterSerialNumber());
        addPropertyItem("INSTALLATION DATE", meter.getMeterInstallDate());
        addPropertyItem("METER TYPE", meter.getMeterType() == null ? "Unknown" : meter.getMeterType().getDescription());
        addPropertyItem("TRADING STATUS", meter.getMpanTradingStatus());
        addPropertyItem("ASSOCIATED MPANS", Integer.toString(meter.getNumberMpans()));

        addPropertyItem("LINE LOSS FACTOR CLASS", meter.getLineLossfactor());
        addPropertyItem("GREEN DEAL STATUS", meter.getGreendealStatus());
        addPropertyItem("ENERGISATION STATUS", meter.getEnergisationStatus());
        addPropertyItem("STANDARD SETTLEMENT CONFIGURATION", meter.getStdSettlementConfig());

        // addPropertyItem returns the row, so the distributor name can be attached to the MPID row
        // as a hover tooltip.
        PropertyItem distributorMPID = addPropertyItem("DISTRIBUTOR MPID", meter.getDistributorMpid());
        Tooltip.install(distributorMPID, new Tooltip(meter.getDistributorName()));

        parameterMCLabel.setText(meter.getMeasurementClass());
        parameterPCLabel.setText(meter.getProfileClass());
        parameterMTCLabel.setText(meter.getMeterTimeSwitchClass());
        parameterMCDateLabel.setText(meter.getMeasurementClassDate());
        parameterPCDateLabel.setText(meter.getProfileClassDate());
        parameterMTCDateLabel.setText(meter.getMtcDate());
    }

    /**
     * Same clear-and-rebuild for a gas meter, with the same designation mapping. Coded fields show
     * their description, or an empty string when null, so every row is always present.
     */
    private void updatePropertyView(GasMeter meter) {
        propertyView.getItems().clear();

        addPropertyItem("MPRN", meter.getMprn());

        String designation = meter.getMeterDesignation();

        if ("domestic".equalsIgnoreCase(designation)) {
            addPropertyItem("DESIGNATION", "Domestic Property");
        } else if ("nondomestic".equalsIgnoreCase(designation)) {
            addPropertyItem("DESIGNATION", "Non Domestic Property");
        } else if ("commercial".equalsIgnoreCase(designation)) {
            addPropertyItem("DESIGNATION", "Commercial Property");
        } else {
            addPropertyItem("DESIGNATION", "Unknown");
        }

        addPropertyItem("SERIAL NUMBER", meter.getMeterSerialNumber());
        addPropertyItem("STATUS", meter.getMeterStatus());
        addPropertyItem("LDZ", meter.getLDZ());
        addPropertyItem("ANNUAL QUANTITY", meter.getAnnualQuantity());
        addPropertyItem("SUPPLY METER POINT CLASS", meter.getSupplyMeterPointClass() != null ? meter.getSupplyMeterPointClass().getDescription() : "");
        // Shows "Yes" only for a non-null value other than FALSE; null and FALSE both show "No".
        addPropertyItem("LARGE SITE", meter.getLargeSiteIndicator() != null && !meter.getLargeSiteIndicator().equals(Boolean.FALSE) ? "Yes" : "No");
        addPropertyItem("IGT", meter.getIgtIndicator() != null && !meter.getIgtIndicator().equals(Boolean.FALSE) ? "Yes" : "No");
        addPropertyItem("IGT CHARGING METHOD", meter.getIgtChargingMethod() != null ? meter.getIgtChargingMethod().getDescription() : "");
        addPropertyItem("IGT TRANSPORTATION RATE TYPE", meter.getIgtTransportationRateType() != null ? meter.getIgtTransportationRateType().getDescription() : "");
        addPropertyItem("IGT TRANSPORTER EFFECTIVE DATE", meter.getIgtTransporterEffectiveDate() != null ?
                DateTimeFormatters.Date.MEDIUM_FORMATTER.format(meter.getIgtTransporterEffectiveDate()) : "");
        addPropertyItem("GAS TRANSPORTER", meter.getGasTransporter());
        addPropertyItem("MARKET SECTOR CODE", meter.getMarketSectorCode() != null ? meter.getMarketSectorCode().getDescription() : "");
        addPropertyItem("METER READ BATCH FREQUENCY", meter.getMeterReadBatchFrequency() != null ? meter.getMeterReadBatchFrequency().getDescription() : "");
        addPropertyItem("REQUESTED DM SHQ", meter.getRequestedDmShq());
        addPropertyItem("REQUESTED DM SOQ", meter.getRequestedDmSoq());
        addPropertyItem("GAS ACT OWNER", meter.getGasActOwner() != null ? meter.getGasActOwner().getDescription() : "");
        addPropertyItem("GAS METER TYPE", meter.getGasMeterType() != null ? meter.getGasMeterType().getDescription() : "");
        addPropertyItem("MODEL NAME", meter.getMeterModelName());
        addPropertyItem("MANUFACTURER CODE", meter.getMeterManufacturerCode());
        addPropertyItem("MANUFACTURED YEAR", meter.getMeterManufacturedYear());
        addPropertyItem("IMPERIAL METER INDICATOR", meter.getImperialMeterIndicator() != null ? meter.getImperialMeterIndicator().getDescription() : "");
        addPropertyItem("METER READING UNIT", Integer.toString(meter.getMeterReadingUnit()));
    }

    /**
     * Appends a row to propertyView and returns it; rows appear in the order they are added.
     */
    private PropertyItem addPropertyItem(String name, String value) {
        PropertyItem item = new PropertyItem(name, value);
        propertyView.getItems().add(item);
        return item;
    }

    /**
     * Nothing is loaded here; the panel is driven by contract changes through the listeners
     * registered in initialize.
     */
    @Override
    protected void loadData(CustomerLite modelObject) {
        // ignore
    }

    /**
     * Ask agent to update all the meter data
     */
    private void onRefreshMeterData() {

        // Acts only for an energy supply contract. The loading pane enters its load state before
        // the request, and any measuring point that is not an ElectricityMeter is cast to
        // GasMeter.
        ServiceContract contract = getContract();
        if (contract instanceof EnergySupplyContract energySupplyContract) {
            RegistrableMeasurementPoint measuringPoint = energySupplyContract.getMeasuringPoint();
            dataLoadingPane.load();
            if (measuringPoint instanceof ElectricityMeter meter) {
                // Electricity data is refreshed by MPAN through userServices and gas data is
                // fetched by MPRN from the meter data hub; both success handlers take the same
                // steps.
                var sib = ServiceInvocation.create(
                        "Refreshing electricity meter data ...",
                        () -> userServices.refreshElectricityMeterByMpan(meter.getMprn()).execute());

                shell.execute(
                        sib.onSuccess(updatedMeter -> {
                            dataLoadingPane.success();
                            if (updatedMeter != null) {
                                // The returned meter replaces the contract's measuring point
                                // before updateView, so the redraw and later getMPRN calls use the
                                // refreshed data; a null reply keeps the old meter and shows an
                                // error dialog.
                                energySupplyContract.setMeasuringPoint(updatedMeter);
                                updateView();
                                shell.showPropertiesInTable("Updated Meter Information", "meter.action.properties", updatedMeter);
                            } else {
                                shell.showError("Meter Refresh", "No updated electricity meter data received.");
                            }
                        }).onFailure((title, error) -> {
                            // Only failures are handled for the refresh; no exception or
                            // status-code handlers are registered.
                            dataLoadingPane.error(error);
                        }));
            } else {
                GasMeter gasMeter = (GasMeter) measuringPoint;
                var sib = ServiceInvocation.create(
                        "Refreshing gas meter data ...",
                        () -> meterDataHubServices.getGasMeterFromXoserveByMPRN(gasMeter.getMprn()).execute());
                shell.execute(sib.onSuccess(updatedMeter -> {
                    dataLoadingPane.success();
                    if (updatedMeter != null) {
                        energySupplyContract.setMeasuringPoint(updatedMeter);
                        updateView();
                        shell.showPropertiesInTable("Updated Meter Information", "meter.action.properties", updatedMeter);
                    } else {
                        shell.showError("Meter Refresh", "No updated gas meter data received.");
                    }
                }).onFailure((title, error) -> {
                    dataLoadingPane.error(error);
                }));
            }
        }
    }

    /**
     * Opens the investigation form and, on OK, sends an investigation instruction built from the
     * form and the current contract, then shows the returned agent appointment in a table.
     */
    @FXML
    private void onMeterInvestigation() {

        AgentMeterInvestigationView view = shell.getInstance(AgentMeterInvestigationView.class);
        DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "Meter Investigation", view);

        // The view supplies both the dialog's content and its validator.
        dialog.setValidator(view.getValidator());
        dialog.setOnClose(buttonType -> {
            // Any other button sends nothing.
            if (buttonType.equals(ButtonType.OK)) {

                AgentMeterInvestigationInstruction instruction = new AgentMeterInvestigationInstruction();
                instruction.setContractId(getContract().getServiceContractId());
                instruction.setMprn(getMPRN());
                // The chosen date becomes the start of that day in London time; the earliest and
                // latest times are copied as entered.
                instruction.setAppointmentDate(LondonTime.startOfDay(view.getDate()));
                instruction.setEarliestAppointmentTime(view.getEarliestTime());
                instruction.setLatestAppointmentTime(view.getLatestTime());
                // The registration date is the contract's supply start; the cast assumes the
                // contract is an ElectricitySupplyContract when OK is pressed.
                instruction.setRegistrationDate(((ElectricitySupplyContract) getContract()).getSupplyStartDate());
                var sib = ServiceInvocation.create(
                        "Submitting meter investigation instruction ...",
                        () -> industryAgentServices.sendMeterInvestigationInstruction(instruction).execute());
                shell.execute(
                        sib.onSuccess(agentAppointment -> {
                            shell.showPropertiesInTable("Agent Appointment", "meter.action.properties", agentAppointment);
                        }));
            }
        });
    }

    /**
     * Same flow as onMeterInvestigation, adding the fault type and a free-text description, and
     * sending a faulty meter exchange instruction.
     */
    @FXML
    private void onFaultyMeterExchange() {

        AgentFaultyMeterView view = shell.getInstance(AgentFaultyMeterView.class);
        DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "Faulty Meter", view);

        dialog.setValidator(view.getValidator());
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {

                AgentFaultyMeterExchangeInstruction instruction = new AgentFaultyMeterExchangeInstruction();
                instruction.setContractId(getContract().getServiceContractId());
                instruction.setMprn(getMPRN());
                instruction.setFaultType(view.getFaultType());
                instruction.setAdditionalInformation(view.getDescription());
                instruction.setAppointmentDate(LondonTime.startOfDay(view.getDate()));
                instruction.setEarliestAppointmentTime(view.getEarliestTime());
                instruction.setLatestAppointmentTime(view.getLatestTime());
                instruction.setRegistrationDate(((ElectricitySupplyContract) getContract()).getSupplyStartDate());
                var sib = ServiceInvocation.create(
                        "Submitting new faulty meter instruction ...",
                        () -> industryAgentServices.sendFaultyMeterExchangeInstruction(instruction).execute());
                        shell.execute(
                                sib.onSuccess(agentAppointment -> {
                                    shell.showPropertiesInTable("Agent Appointment", "meter.action.properties", agentAppointment);
                                }));
            }
        });
    }

    /**
     * Same flow as onMeterInvestigation, sending a relocation instruction.
     */
    @FXML
    private void onMeterRelocation() {

        AgentMeterRelocationView view = shell.getInstance(AgentMeterRelocationView.class);
        DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "Meter Relocation", view);

        dialog.setValidator(view.getValidator());
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {

                AgentMeterRelocationInstruction instruction = new AgentMeterRelocationInstruction();
                instruction.setContractId(getContract().getServiceContractId());
                instruction.setMprn(getMPRN());
                instruction.setAppointmentDate(LondonTime.startOfDay(view.getDate()));
                instruction.setEarliestAppointmentTime(view.getEarliestTime());
                instruction.setLatestAppointmentTime(view.getLatestTime());
                instruction.setRegistrationDate(((ElectricitySupplyContract) getContract()).getSupplyStartDate());
                var sib = ServiceInvocation.create(
                        "Submitting meter relocation instruction ...",
                        () -> industryAgentServices.sendRelocateMeterInstruction(instruction).execute());
                shell.execute(
                        sib.onSuccess(agentAppointment -> {
                            shell.showPropertiesInTable("Agent Appointment", "meter.action.properties", agentAppointment);
                        }));
            }
        });
    }

    /**
     * Asks for confirmation and sends the affirmation only on YES, using the MPRN read when the
     * dialog closes.
     */
    @FXML
    private void onAffirmMeteringDetails() {

        DialogPane.Dialog<ButtonType> dialog = shell.showConfirmation(
                "Affirm Metering Details",
                "Are you sure you want to affirm the metering system settlement details?");

        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.YES)) {
                var sib = ServiceInvocation.create(
                        "Affirming the metering system settlement details ...",
                        () -> industryAgentServices.sendAffirmMeteringDetails(getMPRN()).execute());
                shell.execute(
                        sib.onSuccess(success -> {
                            // The service answers with a boolean: true shows an information
                            // message and false an error, so a refused request is reported even
                            // though the call itself succeeded.
                            if (success) {
                                shell.showInformation("Affirmation of Metering Details", "The request was sent!");
                            } else {
                                shell.showError("Affirmation of Metering Details", "The request could not be sent!");
                            }
                        }));
            }
        });
    }

    /**
     * Same confirm-then-send pattern as onAffirmMeteringDetails, calling updateRegistrationDetails
     * with the MPRN and reporting the boolean result.
     */
    @FXML
    private void onUpdateRegistrationDetails() {
        DialogPane.Dialog<ButtonType> dialog = shell.showConfirmation(
                "Update Registration Details",
                "Are you sure you want to update the registration details?");
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.YES)) {
                var sib = ServiceInvocation.create(
                        "Updating registration details ...",
                        () -> industryAgentServices.updateRegistrationDetails(getMPRN()).execute());
                shell.execute(sib.onSuccess(success -> {
                    if (success) {
                        shell.showInformation("Updating Registration Details", "The request was sent!");
                    } else {
                        shell.showError("Updating Registration Details", "The request could not be sent!");
                    }
                }));
            }
        });
    }

    /**
     * Confirmation dialogs answer with YES rather than OK. The de-energise instruction carries
     * only the contract id, the MPRN and the supply start date; no appointment window is
     * collected.
     */
    @FXML
    private void onMeterDeEnergise() {
        DialogPane.Dialog<ButtonType> dialog = shell.showConfirmation("Meter DeEnergise", "Are you sure you want to **de-energise** the meter?");
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.YES)) {

                AgentMeterDeenergiseInstruction instruction = new AgentMeterDeenergiseInstruction();
                instruction.setContractId(getContract().getServiceContractId());
                instruction.setMprn(getMPRN());
                instruction.setRegistrationDate(((ElectricitySupplyContract) getContract()).getSupplyStartDate());
                var sib = ServiceInvocation.create(
                        "Submitting meter de-energise instruction ...",
                        () -> industryAgentServices.sendMeterDeEnergiseInstruction(instruction).execute());
                shell.execute(
                        sib.onSuccess(agentAppointment -> {
                            shell.showPropertiesInTable("Agent Appointment", "meter.action.properties", agentAppointment);
                        }));
            }
        });
    }

    /**
     * Mirror of onMeterDeEnergise with a re-energise instruction; updateView offers only one of
     * the two items, chosen by the current energisation status.
     */
    @FXML
    private void onMeterReEnergise() {

        DialogPane.Dialog<ButtonType> dialog = shell.showConfirmation("Meter ReEnergise", "Are you sure you want to **re-energise** the meter?");
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.YES)) {

                AgentMeterReenergiseInstruction instruction = new AgentMeterReenergiseInstruction();
                instruction.setContractId(getContract().getServiceContractId());
                instruction.setMprn(getMPRN());
                instruction.setRegistrationDate(((ElectricitySupplyContract) getContract()).getSupplyStartDate());
                var sib = ServiceInvocation.create(
                        "Submitting meter re-energise instruction ...",
                        () -> industryAgentServices.sendMeterReEnergiseInstruction(instruction).execute());
                shell.execute(
                        sib.onSuccess(agentAppointment -> {
                            shell.showPropertiesInTable("Agent Appointment", "meter.action.properties", agentAppointment);
                        }));
            }
        });
    }

    /**
     * Same confirmation pattern; the emergency credit instruction carries the contract id, the
     * MPRN and the supply start date and is sent through appointAgentAppointmentEmergencyCredit.
     */
    @FXML
    private void onEmergencyCredit() {
        DialogPane.Dialog<ButtonType> dialog = shell.showConfirmation("Emergency Credit", "Are you sure you want to **submit an emergency credit instruction**?");
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.YES)) {

                MeterEmergencyCreditInstruction instruction = new MeterEmergencyCreditInstruction();
                instruction.setContractId(getContract().getServiceContractId());
                instruction.setMprn(getMPRN());
                instruction.setRegistrationDate(((ElectricitySupplyContract) getContract()).getSupplyStartDate());
                var sib = ServiceInvocation.create(
                        "Submitting meter emergency credit instruction ...",
                        () -> industryAgentServices.appointAgentAppointmentEmergencyCredit(instruction).execute());
                shell.execute(
                        sib.onSuccess(agentAppointment -> {
                            shell.showPropertiesInTable("Agent Appointment", "meter.action.properties", agentAppointment);
                        }));
            }
        });
    }

    /**
     * Form-based like onMeterInvestigation, with a description added; the reply is shown as a
     * metering system request instruction rather than an agent appointment.
     */
    @FXML
    private void onNewMeterConnection() {

        AgentNewMeterInstallationView view = shell.getInstance(AgentNewMeterInstallationView.class);
        DialogPane.Dialog<Object> dialog = shell.showNode(DialogPane.Type.INPUT, "New Meter Connection", view);

        dialog.setValidator(view.getValidator());
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {

                AgentNewMeterInstallationInstruction instruction = new AgentNewMeterInstallationInstruction();
                instruction.setContractId(getContract().getServiceContractId());
                instruction.setMprn(getMPRN());
                instruction.setAppointmentDate(LondonTime.startOfDay(view.getDate()));
                instruction.setEarliestAppointmentTime(view.getEarliestTime());
                instruction.setLatestAppointmentTime(view.getLatestTime());
                instruction.setRegistrationDate(((ElectricitySupplyContract) getContract()).getSupplyStartDate());
                instruction.setAdditionalInformation(view.getDescription());

                var sib = ServiceInvocation.create(
                        "Submitting new meter installation instruction ...",
                        () -> industryAgentServices.sendNewMeterInstallationInstruction(instruction).execute());
                shell.execute(
                        sib.onSuccess(requestInstruction -> {
                            shell.showPropertiesInTable("Metering System Request Instruction", "meter.action.properties", requestInstruction);
                        }));
            }
        });
    }

    @FXML
    private void onAppointNewAgent() {
        agentAppointmentView.appointNewAgent();
    }

    /**
     * Acts only for an electricity meter; any other contract or measuring point does nothing. The
     * dialog is built by hand so the editor can sit in a width-fitting ScrollPane.
     */
    private void onEditMeterDetails() {
        ServiceContract contract = getContract();
        if (contract instanceof EnergySupplyContract energySupplyContract) {
            Object measurementPoint = energySupplyContract.getMeasuringPoint();
            if (measurementPoint instanceof ElectricityMeter meter) {
                EditElectricityMeterView view = shell.getInstance(EditElectricityMeterView.class);
                view.getController().load(meter, false);
                ScrollPane scrollPane = new ScrollPane(view.getView());
                scrollPane.setFitToWidth(true);
                DialogPane.Dialog<?> dialog = new DialogPane.Dialog<>(shell.getDialogPane(), DialogPane.Type.INPUT);
                dialog.setTitle("Update Meter Details " + meter.getMprn());
                dialog.setContent(scrollPane);
                dialog.setSameWidthButtons(true);
                dialog.setOnClose(buttonType -> {
                    if (buttonType.equals(ButtonType.OK)) {
                        // The editor's save is given the contract's own meter object, which is
                        // then sent as the update body.
                        view.getController().save(meter);
                        var sib = ServiceInvocation.create(
                                "Updating meter details ...",
                                () -> userServices.updateElectricityMeter(meter).execute());
                        // A non-null reply replaces the measuring point on the contract; this
                        // handler does not call updateView.
                        shell.execute(sib.onSuccess(updatedMeter -> {
                            if(updatedMeter != null) {
                                energySupplyContract.setMeasuringPoint(updatedMeter);
                            }
                        }));
                    }
                });
                dialog.show();
            }
        }
    }

    private void onUpdateDomesticIndicator() {
        // getMPRN already throws when there is no measuring point, so the null check only covers a
        // meter without an MPRN.
        String mprn = getMPRN();
        if (mprn != null) {
            ComboBox<Boolean> flagBox = new ComboBox<>();
            flagBox.setMaxWidth(Double.MAX_VALUE);
            // Offers only TRUE and FALSE, labelled by the converter as domestic or non-domestic;
            // if OK is pressed with nothing chosen, the request carries a null indicator.
            flagBox.getItems().setAll(Boolean.TRUE, Boolean.FALSE);
            flagBox.setConverter(new SimpleStringConverter<>(domestic -> domestic ? "Domestic Premise" : "Non-Domestic Premise", ""));
            shell.showNode(DialogPane.Type.INPUT, "Domestic Premise", flagBox).onClose(buttonType -> {
                if (buttonType.equals(ButtonType.OK)) {
                    DomesticPremisesIndicatorUpdateRequest request = new DomesticPremisesIndicatorUpdateRequest();
                    request.setMprn(mprn);
                    request.setDomesticPremisesIndicator(flagBox.getValue());
                    shell.execute(ServiceInvocation.create(
                            "Updating meter domestic indicator ...",
                            () -> userServices.updateMeterDomesticIndicator(request).execute()).onSuccess(message -> {
                        // The reply text from the service is shown unchanged in an information
                        // dialog.
                        shell.showInformation("Domestic Indicator", message);
                    }));
                }
            });
        }
    }

    /**
     * Unlike the agent instruction handlers, this request carries only the MPRN, the form details
     * and the times, with no contract id or registration date.
     */
    private void onInstallCheckMeter() {
        String mprn = getMPRN();
        if (mprn != null) {
            InstallCheckMeterFormView formView = new InstallCheckMeterFormView(shell);
            shell.showFormView("Install Check Meter", formView, json -> {
                // send request ...
                MeteringSystemRequestInstruction request = new MeteringSystemRequestInstruction();
                request.setMprn(mprn);
                request.setAdditionalInformation(formView.getAdditionalInformation());
                // The appointment date is set to noon London time, whereas the agent instruction
                // handlers use start of day.
                request.setAppointmentDate(LondonTime.noon(formView.getAppointmentDate()));
                request.setEarliestAppointmentTime(formView.getEarliestAppointmentTime());
                request.setLatestAppointmentTime(formView.getLatestAppointmentTime());

                // The reply is not inspected; completing the call shows a fixed success message.
                shell.execute(ServiceInvocation.create("Install check meter ...",
                                () -> industryAgentServices.requestInstallCheckMeter(request).execute())
                        .onSuccess(ignored -> shell.showInformation("Install Check Meter", "Install check meter has been successfully requested.")));
            });
        }
    }
}
