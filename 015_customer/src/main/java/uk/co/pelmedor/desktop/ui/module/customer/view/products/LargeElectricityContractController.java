/*
 * FXML controller for the large card of an electricity supply contract. Setting the contract
 * property fills the labels, meter view, status and supply-direction badge from the contract. It
 * also recomputes the incomplete flag from the contract's conditions, and that flag shows or hides
 * the incomplete label. A primary double-click on the card, or one routed through
 * onMeterInfoViewClicked, runs the onClick callback if one is set. initialize must run before a
 * contract is set, because the contract listener is only attached there; FXML loading calls it.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import jakarta.inject.Inject;

import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.common.conditions.ConditionOutcome;
import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContractCondition;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.product.management.model.SupplyDirection;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.StatusLabel;
import uk.co.pelmedor.desktop.crmshell.util.ContractStatusUtil;
import uk.co.pelmedor.desktop.crmshell.view.MeterInfoView;
import uk.co.pelmedor.desktop.shell.controls.CrmLabel;
import uk.co.pelmedor.desktop.shell.controls.CrmTextView;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class LargeElectricityContractController implements Initializable {


    @FXML
    private VBox rootPane;
    @FXML
    private VBox nameBox;
    @FXML
    private CrmTextView contractNameLabel;
    @FXML
    private CrmTextView productNameLabel;
    @FXML
    private CrmLabel supplyDirectionLabel;
    @FXML
    private CrmLabel incompleteLabel;

    @FXML
    private CrmTextView supplyAddressLabel;

    @FXML
    private CrmTextView lastMonthUsageLabel;
    @FXML
    private CrmTextView lastMonthCostLabel;

    @FXML
    private StatusLabel<ContractStatus> statusLabel;

    @FXML
    private MeterInfoView meterInfoView;

    @Inject
    private ContractStatusUtil contractStatusUtil;

    @Inject
    private CrmShell shell;

    /**
     * Action for a double-click on the card; while it is null, double-clicks do nothing.
     */
    private final ObjectProperty<Runnable> onClick = new SimpleObjectProperty<>(this, "onClick");

    /**
     * Derived by loadContract from the contract's conditions, but the public setter lets callers
     * overwrite it; it drives the incomplete label's visibility and layout space.
     */
    private final BooleanProperty incomplete = new SimpleBooleanProperty(this, "incomplete");

    public Runnable getOnClick() {
        return onClick.get();
    }

    public ObjectProperty<Runnable> onClickProperty() {
        return onClick;
    }

    public void setOnClick(final Runnable onClick) {
        this.onClick.set(onClick);
    }

    public boolean isIncomplete() {
        return incomplete.get();
    }

    public BooleanProperty incompleteProperty() {
        return incomplete;
    }

    public void setIncomplete(final boolean incomplete) {
        this.incomplete.set(incomplete);
    }

    /**
     * Typed as ServiceContract, but the listener casts every non-null value to
     * ElectricitySupplyContract, so only electricity contracts may be set here.
     */
    private final ObjectProperty<ServiceContract> contract = new SimpleObjectProperty<>(this, "contract");

    public ServiceContract getContract() {
        return contract.get();
    }

    public ObjectProperty<ServiceContract> contractProperty() {
        return contract;
    }

    public void setContract(final ServiceContract contract) {
        this.contract.set(contract);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // The meter view gets the shell before loadContract hands it any meter.
        meterInfoView.setShell(shell);
        // Binding managed as well as visible removes the label's space when the contract is
        // complete.
        incompleteLabel.visibleProperty().bind(incompleteProperty());
        incompleteLabel.managedProperty().bind(incompleteProperty());

        // Shown until a contract is loaded; the string provider turns each status into its display
        // name in upper case.
        statusLabel.setStatus(ContractStatus.PENDING_APPROVAL);
        statusLabel.setStringProvider(status -> contractStatusUtil.getDisplayName(status).toUpperCase());

        // Setting the contract to null leaves the last contract's values on screen.
        contractProperty().addListener(observable -> {
            final ServiceContract contract = getContract();

            if (contract != null) {
                loadContract((ElectricitySupplyContract) contract);
            }
        });

        // A filter sees the click before child controls handle it, so the card reacts even over
        // its text views; the still-since-press check keeps drags from counting as clicks.
        rootPane.addEventFilter(MouseEvent.MOUSE_CLICKED, evt -> {

            if (evt.getButton() == MouseButton.PRIMARY) {
                if (evt.getClickCount() == 2) {
                    if (evt.isStillSincePress() && !evt.isConsumed()) {
                        final Runnable onClick = getOnClick();
                        if (onClick != null) {
                            onClick.run();
                        }
                    }
                }

            }
        });
    }

    private void loadContract(final ElectricitySupplyContract contract) {
        meterInfoView.setMeter((ElectricityMeter) contract.getMeasuringPoint());
        contractNameLabel.setText(contract.getProductContractDefinition().getName());
        productNameLabel.setText(contract.getProductContractDefinition().getProduct().getName());
        statusLabel.setStatus(contract.getContractStatus());
        final SummarizedAddress supplyAddress = contract.getSupplyAddress();
        if (supplyAddress != null) {
            supplyAddressLabel.setText(supplyAddress.getFlatAddress());
        } else {
            supplyAddressLabel.setText("None provided");
        }


        // Usage and cost have no data source here and always show placeholders.
        lastMonthCostLabel.setText("---");
        lastMonthUsageLabel.setText("---");

        final SupplyDirection supplyDirection = contract.getSupplyDirection();

        // The badge takes no space when no direction is set; a direction other than IMPORT or
        // EXPORT makes it visible but keeps the previous text and icon.
        supplyDirectionLabel.setVisible(supplyDirection != null);
        supplyDirectionLabel.setManaged(supplyDirection != null);
        if (Objects.equals(supplyDirection, SupplyDirection.IMPORT)) {
            supplyDirectionLabel.setText("IMPORT");
            supplyDirectionLabel.setGraphic(new FontIcon(CrmIcon.IMPORT));
        } else if (Objects.equals(supplyDirection, SupplyDirection.EXPORT)) {
            supplyDirectionLabel.setText("EXPORT");
            supplyDirectionLabel.setGraphic(new FontIcon(CrmIcon.EXPORT));
        }


        final List<ServiceContractCondition> conditions = contract.getServiceContractConditions();

        // The contract counts as complete only if it has at least one condition and every outcome
        // is non-null and not FAILURE. For example, a non-FAILURE outcome followed by a null one
        // stops at the null and gives incomplete. An empty or null list is also incomplete.
        boolean complete = true;

        if (conditions != null && !conditions.isEmpty()) {

            for (ServiceContractCondition con : conditions) {
                final ConditionOutcome outcome = con.getOutcome();
                // A null outcome falls through to the break below, so it counts the same as
                // FAILURE.
                if (outcome != null) {
                    if (!outcome.equals(ConditionOutcome.FAILURE)) {
                        continue;
                    }
                }
                complete = false;
                break;
            }
        } else {
            complete = false;
        }
        incomplete.set(!complete);
    }

    /**
     * Uses the same double-click rule as the card's filter, and also ignores clicks that are popup
     * triggers.
     */
    public void onMeterInfoViewClicked(final MouseEvent evt) {
        if (!evt.isPopupTrigger()) {
            if (evt.getButton() == MouseButton.PRIMARY) {
                if (evt.getClickCount() == 2) {
                    if (evt.isStillSincePress() && !evt.isConsumed()) {
                        final Runnable onClick = getOnClick();
                        if (onClick != null) {
                            onClick.run();
                        }
                    }
                }
            }
        }
    }
}
