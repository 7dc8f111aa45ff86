/*
 * An abstract tabbed drawer that shows a service contract alongside its billing group. Whenever
 * the contract or the list of billing groups changes, BillingGroupUtil finds the group owned by
 * the contract and stores it in billingGroup. A listener on that property swaps the tab set
 * between two layouts. Without a group the drawer shows Contract plus a billing info tab; with a
 * group it shows Contract, Mandates, Billing schedule and Audit. Each tab builds its view on first
 * request from an injected provider and binds it to the drawer's shared properties. An Open
 * Product menu item opens the contract's product in the shell.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.view.ContractTabbedView;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;
import uk.co.pelmedor.desktop.ui.module.customer.view.contracts.CSCView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.BillingGroupUtil;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup.BillingGroupAuditTrailView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup.BillingGroupInfoView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup.BillingGroupMandatesView;
import uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup.BillingGroupScheduleView;
import uk.co.pelmedor.icons.crm.CrmIcon;

public abstract class ContractDrawerView extends ContractTabbedView {

    /**
     * Providers are called only from the tab content suppliers, so sub-views are not created until
     * their tab needs content.
     */
    @Inject private Provider<BillingGroupMandatesView> billingGroupMandatesViewProvider;
    @Inject private Provider<BillingGroupScheduleView> billingGroupScheduleViewProvider;
    @Inject private Provider<BillingGroupAuditTrailView> billingGroupAuditTrailViewProvider;
    @Inject private Provider<BillingGroupInfoView> billingGroupInfoViewProvider;
    @Inject private Provider<CSCView> cscViewProvider;
    @Inject private BillingGroupUtil billingGroupUtil;

    /**
     * Each cached view is null until its tab first supplies content; after that the same instance
     * is reused.
     */
    private CSCView cscView;
    private BillingGroupMandatesView billingGroupMandatesView;
    private BillingGroupScheduleView billingGroupScheduleView;
    private BillingGroupAuditTrailView billingGroupAuditTrailView;
    private BillingGroupInfoView billingGroupInfoView;

    /**
     * Starts as an empty observable list; the invalidation listener set up later reacts to both
     * content changes and list replacement.
     */
    private final ListProperty<BillingGroup> billingGroups = new SimpleListProperty<>(this, "billingGroups", FXCollections.observableArrayList());
    private final ObjectProperty<CustomerSession> session = new SimpleObjectProperty<>(this, "session");
    private final ObjectProperty<BillingGroup> billingGroup = new SimpleObjectProperty<>(this, "billingGroup");
    private final ListProperty<PaymentMandate> paymentMandates = new SimpleListProperty<>(this, "paymentMandates", FXCollections.observableArrayList());

    @Inject
    protected ContractDrawerView(CrmShell shell) {
        super(shell);

        getStyleClass().add("contract-drawer-view");

        Tab contractTab = new Tab("Contract", new FontIcon(CrmIcon.MODULE_CONTRACT_MANAGEMENT));
        Tab mandatesTab = new Tab("Mandates", new FontIcon(CrmIcon.CARD));
        Tab scheduleTab = new Tab("Billing", new FontIcon(CrmIcon.MODULE_CALENDAR));
        Tab auditTrailTab = new Tab("Audit", new FontIcon(MaterialDesign.MDI_CLOCK));
        Tab billingInfoTab = new Tab("Billing", new FontIcon(MaterialDesign.MDI_INFORMATION));

        // The contract view is bound bidirectionally to the contract, so a contract it changes
        // flows back into the drawer and triggers the billing group lookup.
        contractTab.setContentSupplier(() -> {
            if (cscView == null) {
                cscView = cscViewProvider.get();
                cscView.getController().sessionProperty().bind(sessionProperty());
                cscView.getController().contractProperty().bindBidirectional(contractProperty());
            } // if

            return cscView.getView();
        });

        mandatesTab.setContentSupplier(() -> {
            if (billingGroupMandatesView == null) {
                billingGroupMandatesView = billingGroupMandatesViewProvider.get();
                billingGroupMandatesView.billingGroupProperty().bindBidirectional(billingGroupProperty());
                // Mandates flow one way into the view, while the billing group is bound both ways.
                billingGroupMandatesView.paymentMandatesProperty().bind(paymentMandates);

                // Lets the mandates view fill the remaining vertical space of a VBox parent.
                VBox.setVgrow(billingGroupMandatesView, Priority.ALWAYS);
            } // if

            return billingGroupMandatesView;
        });

        scheduleTab.setContentSupplier(() -> {
            if (billingGroupScheduleView == null) {
                billingGroupScheduleView = billingGroupScheduleViewProvider.get();
                billingGroupScheduleView.billingGroupProperty().bindBidirectional(billingGroupProperty());
                billingGroupScheduleView.sessionProperty().bind(sessionProperty());
                billingGroupScheduleView.contractProperty().bind(contractProperty());
            } // if

            return billingGroupScheduleView;
        });

        auditTrailTab.setContentSupplier(() -> {
            if (billingGroupAuditTrailView == null) {
                billingGroupAuditTrailView = billingGroupAuditTrailViewProvider.get();
                billingGroupAuditTrailView.billingGroupProperty().bindBidirectional(billingGroupProperty());
                billingGroupAuditTrailView.sessionProperty().bind(sessionProperty());
            } // if

            return billingGroupAuditTrailView;
        });

        billingInfoTab.setContentSupplier(() -> {
            if (billingGroupInfoView == null) {
                billingGroupInfoView = billingGroupInfoViewProvider.get();
                // All three bindings here are one-way, so this view cannot change the drawer's
                // billing group, group list or contract.
                billingGroupInfoView.billingGroupsProperty().bind(billingGroupsProperty());
                billingGroupInfoView.billingGroupProperty().bind(billingGroupProperty());
                billingGroupInfoView.contractProperty().bind(contractProperty());
            } // if

            return billingGroupInfoView;
        });
        billingInfoTab.setIndex(Integer.MAX_VALUE);

        MenuItem openProduct = new MenuItem("Open Product");

        // Expects a contract with a product contract definition and product, since the chain is
        // dereferenced without checks.
        openProduct.setOnAction(evt -> {
            ServiceContract contract = getContract();
            ProductContractDefinition productContractDefinition = contract.getProductContractDefinition();
            Product product = productContractDefinition.getProduct();

            // Opening the product is deferred to a later run of the FX thread, after this menu
            // action returns.
            Platform.runLater(() -> {
                shell.open(product);
            });
        });

        getMenuItems().add(openProduct);

        // The lookup listeners are installed in the constructor, so they also react to the first
        // contract or group list set by a caller.
        setupListenersForFindingTheBillingGroup();

        // No billing group is set yet, so the drawer starts with the no-group layout; the listener
        // below switches layouts.
        getTabs().addAll(contractTab, billingInfoTab);

        // Determine what visibility to assign to the billing group tabs depending on whether or not there is actually
        // a billing group on the contract

        this.billingGroup.addListener((obs, oldValue, newValue) -> {
            BillingGroup oldBillingGroup = oldValue;
            BillingGroup newBillingGroup = newValue;

            // The selection is remembered and cleared while tabs are swapped. If the selected tab
            // survives the swap it is restored; otherwise the first tab, which is always Contract,
            // is selected. An example: Audit selected and the group cleared leaves Contract
            // selected.
            Tab selectedTab = getSelectedTab();
            setSelectedTab(null);

            // Tabs change only when the group goes between null and non-null. Switching from one
            // group to another keeps the current tabs and just rebinds content through the
            // properties.
            if (oldBillingGroup == null && newBillingGroup != null) {
                // The containment check stops the three group tabs from being added twice.
                if (!getTabs().contains(mandatesTab)) {
                    getTabs().addAll(mandatesTab, scheduleTab, auditTrailTab);
                }

                getTabs().remove(billingInfoTab);
            } else if (oldBillingGroup != null && newBillingGroup == null) {
                getTabs().removeAll(mandatesTab, scheduleTab, auditTrailTab);
                getTabs().add(billingInfoTab);
            }

            if (getTabs().contains(selectedTab)) {
                setSelectedTab(selectedTab);
            } else {
                setSelectedTab(getTabs().getFirst());
            }
        });
    }

    private void setupListenersForFindingTheBillingGroup() {
        /* Force the detection of billingGroup */

        contractProperty().addListener((InvalidationListener) it -> {
            // Reading the contract here revalidates the property, so the next change fires this
            // invalidation listener again. A null contract leaves the current billing group
            // unchanged.
            ServiceContract contract = getContract();
            if (contract != null) {
                // Unlike the list listener, this runs even with an empty group list, so the
                // lookup's result replaces the group whatever the list holds.
                setBillingGroup(billingGroupUtil.findBillingGroupOwnedByServiceContract("contract changed", contract, getBillingGroups()));
            }
        });

        billingGroups.addListener((InvalidationListener) it -> {
            ServiceContract contract = getContract();

            if (contract != null) {
                ObservableList<BillingGroup> groups = getBillingGroups();

                // An empty or null group list skips the lookup, so emptying the list does not
                // clear an already found billing group.
                if (groups != null && !groups.isEmpty()) {
                    setBillingGroup(billingGroupUtil.findBillingGroupOwnedByServiceContract("billing groups changed", contract, groups));
                }
            }
        });
    }


    public ObservableList<BillingGroup> getBillingGroups() {
        return billingGroups.get();
    }

    public ListProperty<BillingGroup> billingGroupsProperty() {
        return billingGroups;
    }

    /**
     * Replacing the list triggers the billing group lookup when a contract is set.
     */
    public void setBillingGroups(ObservableList<BillingGroup> billingGroups) {
        this.billingGroups.set(billingGroups);
    }

    public CustomerSession getSession() {
        return session.get();
    }

    public ObjectProperty<CustomerSession> sessionProperty() {
        return session;
    }

    public void setSession(CustomerSession session) {
        this.session.set(session);
    }

    public BillingGroup getBillingGroup() {
        return billingGroup.get();
    }

    public ObjectProperty<BillingGroup> billingGroupProperty() {
        return billingGroup;
    }

    /**
     * Setting null from non-null, or the reverse, swaps the tab layout through the listener in the
     * constructor.
     */
    public void setBillingGroup(BillingGroup billingGroup) {
        this.billingGroup.set(billingGroup);
    }

    public ObservableList<PaymentMandate> getPaymentMandates() {
        return paymentMandates.get();
    }

    public ListProperty<PaymentMandate> paymentMandatesProperty() {
        return paymentMandates;
    }

    /**
     * The mandates tab view is bound to this property once it is created; before that the list is
     * only held here.
     */
    public void setPaymentMandates(ObservableList<PaymentMandate> paymentMandates) {
        this.paymentMandates.set(paymentMandates);
    }

}
