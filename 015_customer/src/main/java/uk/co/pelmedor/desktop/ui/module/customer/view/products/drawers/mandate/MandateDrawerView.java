/*
 * Builds the drawer for one payment mandate: a tabbed view with Contracts, Properties, Bills,
 * Transactions and Audit tabs, plus a header showing the mandate name, id and a mandate image. The
 * drawer holds the shared state as properties (session, customer, service contracts, billing
 * groups and the mandate). Each tab's content view is created on first request through its
 * provider and bound to those properties, so callers only set them on the drawer. Changes to the
 * mandate or to the contract list refresh the header.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.mandate;

import com.dlsc.gemsfx.PaymentOptionView;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PaymentMandateImageView;
import uk.co.pelmedor.desktop.crmshell.view.TabbedView;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class MandateDrawerView extends TabbedView {
    /**
     * This view sits in the header extras; it starts with the UNKNOWN option and receives the
     * current mandate on each header update.
     */
    private final PaymentMandateImageView paymentMandateImageView;

    /**
     * Providers let each tab view be obtained only when its tab first needs content; they are
     * field-injected after the constructor, which works because the content suppliers below run
     * only later.
     */
    @Inject
    private Provider<MandateContractsView> mandateContractsViewProvider;
    @Inject
    private Provider<MandatePropertiesView> mandatePropertiesViewProvider;
    @Inject
    private Provider<MandateBillsView> mandateBillsViewProvider;
    @Inject
    private Provider<MandateTransactionsView> mandateTransactionsViewProvider;
    @Inject
    private Provider<MandateAuditTrailView> mandateAuditTrailViewProvider;

    /**
     * Each tab has a fixed label and icon, and its content comes from a supplier set in the
     * constructor.
     */
    private final TabbedView.Tab contractsTab = new TabbedView.Tab("Contracts", new FontIcon(CrmIcon.MODULE_CONTRACT_MANAGEMENT));
    private final TabbedView.Tab propertiesTab = new TabbedView.Tab("Properties", new FontIcon(MaterialDesign.MDI_SETTINGS));
    private final TabbedView.Tab billsTab = new TabbedView.Tab("Bills", new FontIcon(CrmIcon.MODULE_CALENDAR));
    private final TabbedView.Tab transactionsTab = new TabbedView.Tab("Transactions", new FontIcon(MaterialDesign.MDI_SYNC));
    private final TabbedView.Tab auditTrailTab = new TabbedView.Tab("Audit", new FontIcon(MaterialDesign.MDI_CLOCK));

    /**
     * These cached tab views stay null until their tab first asks for content; after that the same
     * instance and its bindings are reused.
     */
    private MandateContractsView mandateContractsView;
    private MandatePropertiesView mandatePropertiesView;
    private MandateBillsView mandateBillsView;
    private MandateTransactionsView mandateTransactionsView;
    private MandateAuditTrailView mandateAuditTrailView;

    @Inject
    public MandateDrawerView(CrmShell shell) {
        super(shell);
        getStyleClass().add("mandate-drawer-view");

        // The first call gets the view from the provider and binds it one way to the drawer's
        // contracts, billing groups and mandate, so the contracts view follows the drawer and its
        // own setters can no longer be used; later calls return the cached view.
        contractsTab.setContentSupplier(() -> {
            if (mandateContractsView == null) {
                mandateContractsView = mandateContractsViewProvider.get();
                mandateContractsView.serviceContractsProperty().bind(serviceContractsProperty());
                mandateContractsView.billingGroupsProperty().bind(billingGroupsProperty());
                mandateContractsView.paymentMandateProperty().bind(paymentMandateProperty());
            }
            return mandateContractsView;
        });

        propertiesTab.setContentSupplier(() -> {
            if (mandatePropertiesView == null) {
                mandatePropertiesView = mandatePropertiesViewProvider.get();
                // The binding is bidirectional here, so a mandate set from inside the properties
                // view also updates the drawer, its header and every other tab bound to it.
                mandatePropertiesView.paymentMandateProperty().bindBidirectional(paymentMandateProperty());
            }
            return mandatePropertiesView;
        });

        // This uses the same lazy pattern with the mandate bound both ways and the session one
        // way; the transactions and audit tabs below do the same.
        billsTab.setContentSupplier(() -> {
            if (mandateBillsView == null) {
                mandateBillsView = mandateBillsViewProvider.get();
                mandateBillsView.paymentMandateProperty().bindBidirectional(paymentMandateProperty());
                mandateBillsView.sessionProperty().bind(sessionProperty());
            }
            return mandateBillsView;
        });

        transactionsTab.setContentSupplier(() -> {
            if (mandateTransactionsView == null) {
                mandateTransactionsView = mandateTransactionsViewProvider.get();
                mandateTransactionsView.paymentMandateProperty().bindBidirectional(paymentMandateProperty());
                mandateTransactionsView.sessionProperty().bind(sessionProperty());
            }
            return mandateTransactionsView;
        });

        auditTrailTab.setContentSupplier(() -> {
            if (mandateAuditTrailView == null) {
                mandateAuditTrailView = mandateAuditTrailViewProvider.get();
                mandateAuditTrailView.paymentMandateProperty().bindBidirectional(paymentMandateProperty());
                mandateAuditTrailView.sessionProperty().bind(sessionProperty());
            }
            return mandateAuditTrailView;
        });

        // The tabs appear in the order given here.
        getTabs().setAll(
            contractsTab,
            propertiesTab,
            billsTab,
            transactionsTab,
            auditTrailTab
        );

        paymentMandateImageView = new PaymentMandateImageView();
        // Until a mandate is set, the image shows the unknown payment option.
        paymentMandateImageView.setOption(PaymentOptionView.Option.UNKNOWN);
        setExtras(paymentMandateImageView);

        // The header is not filled in the constructor; it is first set when the mandate or the
        // contract list is invalidated. Reading the mandate inside updateDrawerHeaderView
        // revalidates the mandate property, so later mandate changes keep triggering updates.
        paymentMandateProperty().addListener((InvalidationListener) it -> updateDrawerHeaderView("billing group changed"));
        serviceContractsProperty().addListener((InvalidationListener) it -> updateDrawerHeaderView("list of service contracts changed"));
    }

    /*
    Session
     */
    private final ObjectProperty<CustomerSession> session = new SimpleObjectProperty<>(this, "session");
    public CustomerSession getSession() {return session.get();}
    public ObjectProperty<CustomerSession> sessionProperty() {return session;}
    public void setSession(CustomerSession session) {
        this.session.set(session);
    }

    /*
    Customer
     */
    private final ObjectProperty<CustomerLite> customer = new SimpleObjectProperty<>(this, "customer");
    public CustomerLite getCustomer() {return customer.get();}
    public ObjectProperty<CustomerLite> customerProperty() {return customer;}
    public void setCustomer(CustomerLite customer) {
        this.customer.set(customer);
    }

    /**
     * This list is shared with the contracts tab through binding, so changing its content or
     * replacing it rebuilds that tab's lists.
     */
    private final ListProperty<ServiceContract> serviceContracts = new SimpleListProperty<>(this, "serviceContracts", FXCollections.observableArrayList());
    public ObservableList<ServiceContract> getServiceContracts() {return serviceContracts.get();}
    public ListProperty<ServiceContract> serviceContractsProperty() {return serviceContracts;}
    public void setServiceContracts(ObservableList<ServiceContract> serviceContracts) {
        this.serviceContracts.set(serviceContracts);
    }

    /**
     * Only the contracts tab reads these groups, and it rebuilds its lists when they change.
     */
    private final ListProperty<BillingGroup> billingGroups = new SimpleListProperty<>(this, "billingGroups", FXCollections.observableArrayList());
    public ObservableList<BillingGroup> getBillingGroups() {return billingGroups.get();}
    public ListProperty<BillingGroup> billingGroupsProperty() {return billingGroups;}
    public void setBillingGroups(ObservableList<BillingGroup> billingGroups) {
        this.billingGroups.set(billingGroups);
    }

    /**
     * Copies the mandate's name and id into the header and passes the mandate to the image view;
     * with no mandate, the title, subtitle and image are cleared. Example: for id ABC the subtitle
     * reads "#ABC", while the copy menu copies just "ABC", taken from the mandate instance
     * captured at this update.
     */
    private void updateDrawerHeaderView(String reason) {
        LoggingDomain.VIEW.debug("updating drawer header view, reason: " + reason);

        PaymentMandate paymentMandate = getPaymentMandate();
        if (paymentMandate != null) {
            setTitle(paymentMandate.getMandateName());
            setSubtitle("#" + paymentMandate.getMandateId());
            getHeaderView().getSubtitleLabel().setCopyMenuItemText("Copy payment mandate ID");
            getHeaderView().getSubtitleLabel().setCopyContentSupplier(() -> paymentMandate.getMandateId());

            paymentMandateImageView.setPaymentMandate(paymentMandate);
        } else {
            setTitle(null);
            setSubtitle(null);

            paymentMandateImageView.setPaymentMandate(null);
        }
    }

    /*
    PaymentMandate
     */
    private final ObjectProperty<PaymentMandate> paymentMandate = new SimpleObjectProperty<>(this, "paymentMandate");
    public PaymentMandate getPaymentMandate() {return paymentMandate.get();}
    public ObjectProperty<PaymentMandate> paymentMandateProperty() {return paymentMandate;}
    /**
     * Setting a mandate updates the header and, through the bindings, every tab view created so
     * far; tabs created later pick up the current value when they bind.
     */
    public void setPaymentMandate(PaymentMandate paymentMandate) {
        this.paymentMandate.set(paymentMandate);
    }
}
