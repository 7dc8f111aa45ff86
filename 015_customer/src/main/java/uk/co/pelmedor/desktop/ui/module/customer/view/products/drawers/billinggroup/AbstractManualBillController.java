/*
 * Holds the customer, contract and billing group selected for a manual-bill drawer as JavaFX
 * properties, and keeps two observable lists derived from them. A new billing group triggers a
 * reload of its bills through the billing service; error, invalidated and deleted bills are
 * dropped, and the rest are sorted newest first. A new electricity supply contract refills the
 * meter register list. The footer shows the validator's messages, and the footer's save-estimates
 * and auto-commit flags are exposed here. The footer must be injected before initialize runs,
 * because the binding uses it.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.net.URL;
import java.util.Comparator;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import net.synedra.validatorfx.Validator;

import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.billingengine.model.BillStatus;
import uk.co.pelmedor.crm.billingengine.model.ChargingPeriod;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

public abstract class AbstractManualBillController implements Initializable {

    @FXML
    protected ManualBillFooterController footerController;

    @Inject
    protected CrmShell shell;

    @Inject
    protected BillingServices billingServices;

    /**
     * Subclasses reach this through getValidator; initialize binds its combined message string to
     * the footer's error text.
     */
    private final Validator validator = new Validator();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // An invalidation listener fires only again after the value has been read; loadBills calls
        // getBillingGroup, which keeps it firing on each later change.
        billingGroupProperty().addListener((InvalidationListener) it -> {
            loadBills();
        });
        // Only electricity supply contracts touch the registers; any other contract, or null,
        // leaves the list as it was.
        contractProperty().addListener((InvalidationListener) it -> {
            ServiceContract contract = getContract();
            if (contract instanceof ElectricitySupplyContract electricitySupplyContract) {
                // The cast throws ClassCastException if the measuring point is not an
                // ElectricityMeter.
                ElectricityMeter measuringPoint = (ElectricityMeter) electricitySupplyContract.getMeasuringPoint();
                if (measuringPoint.getMeterRegisters() != null) {
                    getRegisters().setAll(measuringPoint.getMeterRegisters());
                } else {
                    getRegisters().clear();
                }
            }
        });
        footerController.errorMessageProperty().bind(validator.createStringBinding());
    }

    public final Validator getValidator() {
        return this.validator;
    }

    private final ObservableList<Bill> bills = FXCollections.observableArrayList();

    /**
     * Acts as a token for each load, raised once per call to loadBills, so late responses can be
     * recognised.
     */
    private int billsLoadCount;

    public ObservableList<Bill> getBills() {
        return bills;
    }

    private void loadBills() {
        // The list is emptied at once, even when the group becomes null, so bills from the
        // previous group never stay on screen while the new load is running. Results from an
        // earlier load that finish late are ignored.
        int loadCount = ++billsLoadCount;
        bills.clear();
        BillingGroup billingGroup = getBillingGroup();
        if (billingGroup != null) {
            // The id is captured before the call so the background request uses this load's group
            // even if the property changes meanwhile.
            String billingGroupId = billingGroup.getId();
            shell.execute(ServiceInvocation.create("Loading billing group bills ...", () -> billingServices.getBillingGroupBills(billingGroupId).execute())
                    .onSuccess((result) -> {
                        // For example, loading group A takes token 1, then switching to B takes
                        // token 2; when A's result arrives, 1 differs from 2 and it is discarded.
                        if (loadCount != billsLoadCount) {
                            return;
                        }
                        // This filters the list returned by the service in place before it is
                        // copied into bills.
                        result.removeIf(bill -> {
                            BillStatus billStatus = bill.getBillStatus();
                            return Objects.equals(billStatus, BillStatus.ERROR) || Objects.equals(billStatus, BillStatus.INVALIDATED) || Objects.equals(billStatus, BillStatus.DELETED);
                        });
                        // setAll and the following sort each notify listeners of bills, so
                        // observers see an unsorted list first.
                        bills.setAll(result);
                        // newest charging period first
                        Comparator<Bill> comparator = (o1, o2) -> {
                            if (o1 == null || o2 == null) {
                                return 1;
                            } else {
                                ChargingPeriod chargingPeriod1 = o1.getChargingPeriod();
                                ChargingPeriod chargingPeriod2 = o2.getChargingPeriod();
                                if (chargingPeriod1 != null && chargingPeriod2 != null && chargingPeriod1.getStartTime() != null && chargingPeriod2.getStartTime() != null) {
                                    // Negating the comparison puts later start times first: a bill
                                    // starting at 200 sorts before one starting at 100.
                                    return -chargingPeriod1.getStartTime().compareTo(chargingPeriod2.getStartTime());
                                }
                                return 1;
                            }
                        };
                        bills.sort(comparator);
                    }));
        }
    }

    /**
     * Filled only by the contract listener in initialize.
     */
    private final ObservableList<MeterRegister> registers = FXCollections.observableArrayList();

    public ObservableList<MeterRegister> getRegisters() {
        return registers;
    }

    private final ObjectProperty<CustomerLite> customer = new SimpleObjectProperty<>(this, "customer");

    public CustomerLite getCustomer() {
        return customer.get();
    }

    public ObjectProperty<CustomerLite> customerProperty() {
        return customer;
    }

    public void setCustomer(CustomerLite customer) {
        this.customer.set(customer);
    }

    /**
     * Reads the footer's current state on each call, so it is valid only after FXML injection.
     */
    public boolean isSaveEstimates() {
        return footerController.isSaveEstimates();
    }

    public boolean isAutoCommit() {
        return footerController.isAutoCommit();
    }

    private final ObjectProperty<ServiceContract> contract = new SimpleObjectProperty<>(this, "contract");

    public ServiceContract getContract() {
        return contract.get();
    }

    public ObjectProperty<ServiceContract> contractProperty() {
        return contract;
    }

    public void setContract(ServiceContract contract) {
        this.contract.set(contract);
    }

    /**
     * Setting a different instance invalidates the property and reloads bills through the listener
     * from initialize; setting the same instance again does not trigger a reload.
     */
    private final ObjectProperty<BillingGroup> billingGroup = new SimpleObjectProperty<>(this, "billingGroup");

    public BillingGroup getBillingGroup() {
        return billingGroup.get();
    }

    public ObjectProperty<BillingGroup> billingGroupProperty() {
        return billingGroup;
    }

    public void setBillingGroup(BillingGroup billingGroup) {
        this.billingGroup.set(billingGroup);
    }
}
