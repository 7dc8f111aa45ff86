/*
 * Builds the billing group drawer: a header with the group's name, ID, contract count and default
 * payment mandate image, plus four tabs for contracts, mandates, billing schedule and audit trail.
 * Each tab view is created from its provider only the first time its content is requested, then
 * kept in a field and reused. The drawer's billing group is bound both ways to every tab view, so
 * a tab that replaces the group after a service call also updates the drawer. Service contracts,
 * payment mandates and the session are bound one way, and changes to the group, contracts or
 * mandates recompute the header.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import com.dlsc.gemsfx.PaymentOptionView;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.List;
import java.util.Optional;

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
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupPaymentMandate;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.payment.management.service.model.MandateUsageMode;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PaymentMandateImageView;
import uk.co.pelmedor.desktop.crmshell.view.TabbedView;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class BillingGroupDrawerView extends TabbedView {
    /**
     * Header image for the group's default payment mandate; it is created in the constructor and
     * changed only by updateDrawerHeaderView.
     */
    private final PaymentMandateImageView paymentMandateImageView;
    /**
     * Providers let each tab view be built only when its tab's content is first requested.
     */
    @Inject
    private Provider<BillingGroupContractsView> billingGroupContractsViewProvider;
    @Inject
    private Provider<BillingGroupMandatesView> billingGroupMandatesViewProvider;
    @Inject
    private Provider<BillingGroupScheduleView> billingGroupScheduleViewProvider;
    @Inject
    private Provider<BillingGroupAuditTrailView> billingGroupAuditTrailViewProvider;
    /**
     * Each of these stays null until its tab supplies content; after that the same instance is
     * returned.
     */
    private BillingGroupAuditTrailView billingGroupAuditTrailView;
    private BillingGroupScheduleView billingGroupScheduleView;
    private BillingGroupMandatesView billingGroupMandatesView;
    private BillingGroupContractsView billingGroupContractsView;


    /**
     * The property fields declared further down are initialized after super(shell) and before this
     * body runs, so the property accessors used here never return null.
     */
    @Inject
    public BillingGroupDrawerView(CrmShell shell) {
        super(shell);

        getStyleClass().add("billing-group-drawer-view");

        Tab contractsTab = new Tab("Contracts", new FontIcon(CrmIcon.MODULE_CONTRACT_MANAGEMENT));
        // The null check makes creation and binding happen once; without it each request would
        // bind a fresh view.
        contractsTab.setContentSupplier(() -> {
            if (billingGroupContractsView == null) {
                billingGroupContractsView = billingGroupContractsViewProvider.get();
                // Bound both ways so that setBillingGroup calls made by the contracts view after
                // an add or remove flow back here and fire the header listener.
                billingGroupContractsView.billingGroupProperty().bindBidirectional(billingGroupProperty());
                billingGroupContractsView.serviceContractsProperty().bind(serviceContractsProperty());
            }
            return billingGroupContractsView;
        });

        Tab mandatesTab = new Tab("Mandates", new FontIcon(CrmIcon.MODULE_DEBT_MANAGEMENT));
        mandatesTab.setContentSupplier(() -> {
            if (billingGroupMandatesView == null) {
                billingGroupMandatesView = billingGroupMandatesViewProvider.get();
                billingGroupMandatesView.billingGroupProperty().bindBidirectional(billingGroupProperty());
                billingGroupMandatesView.paymentMandatesProperty().bind(paymentMandates);
                // The mandates view calls back when default or fallback mandates change, so the
                // header image is recomputed.
                billingGroupMandatesView.setOnRefreshHeader(() -> updateDrawerHeaderView("default or fallback mandates changed"));
            }
            return billingGroupMandatesView;
        });

        Tab billingTab = new Tab("Billing", new FontIcon(CrmIcon.MODULE_CALENDAR));
        billingTab.setContentSupplier(() -> {
            if (billingGroupScheduleView == null) {
                billingGroupScheduleView = billingGroupScheduleViewProvider.get();
                billingGroupScheduleView.billingGroupProperty().bindBidirectional(billingGroupProperty());
                billingGroupScheduleView.sessionProperty().bind(sessionProperty());

            }
            return billingGroupScheduleView;
        });

        Tab auditTab = new Tab("Audit", new FontIcon(MaterialDesign.MDI_CLOCK));
        auditTab.setContentSupplier(() -> {
            if (billingGroupAuditTrailView == null) {
                billingGroupAuditTrailView = billingGroupAuditTrailViewProvider.get();
                billingGroupAuditTrailView.billingGroupProperty().bindBidirectional(billingGroupProperty());
                billingGroupAuditTrailView.sessionProperty().bind(sessionProperty());

            }
            return billingGroupAuditTrailView;
        });

        // The tabs appear in the order given here.
        getTabs().setAll(contractsTab, mandatesTab, billingTab, auditTab);

        paymentMandateImageView = new PaymentMandateImageView();
        // Stays UNKNOWN until a group with a default mandate is set.
        paymentMandateImageView.setOption(PaymentOptionView.Option.UNKNOWN);
        setExtras(paymentMandateImageView);

        // Any of the three changes recomputes the whole header; the reason text only goes to the
        // debug log.
        billingGroupProperty().addListener((InvalidationListener) observable -> updateDrawerHeaderView("billing group changed"));
        serviceContractsProperty().addListener((InvalidationListener) observable -> updateDrawerHeaderView("list of service contracts changed"));
        paymentMandatesProperty().addListener((InvalidationListener) observable -> updateDrawerHeaderView("list of payment mandates changed"));
    }

    private final ObjectProperty<CustomerSession> session = new SimpleObjectProperty<>(this, "session");

    public CustomerSession getSession() {
        return this.session.get();
    }

    public ObjectProperty<CustomerSession> sessionProperty() {
        return this.session;
    }

    public void setSession(CustomerSession session) {
        this.session.set(session);
    }

    private final ObjectProperty<CustomerLite> customer = new SimpleObjectProperty<>(this, "customer");

    public CustomerLite getCustomer() {
        return this.customer.get();
    }

    public ObjectProperty<CustomerLite> customerProperty() {
        return this.customer;
    }

    public void setCustomer(CustomerLite customer) {
        this.customer.set(customer);
    }

    /**
     * Starts as an empty list; the contracts tab binds its own list to this one.
     */
    private final ListProperty<ServiceContract> serviceContracts = new SimpleListProperty<>(this, "serviceContracts", FXCollections.observableArrayList());

    public ObservableList<ServiceContract> getServiceContracts() {
        return this.serviceContracts.get();
    }

    public ListProperty<ServiceContract> serviceContractsProperty() {
        return this.serviceContracts;
    }

    public void setServiceContracts(ObservableList<ServiceContract> serviceContracts) {
        this.serviceContracts.set(serviceContracts);
    }

    private final ListProperty<PaymentMandate> paymentMandates = new SimpleListProperty<>(this, "paymentMandates", FXCollections.observableArrayList());

    public ObservableList<PaymentMandate> getPaymentMandates() {
        return this.paymentMandates.get();
    }

    public ListProperty<PaymentMandate> paymentMandatesProperty() {
        return this.paymentMandates;
    }

    public void setPaymentMandates(ObservableList<PaymentMandate> paymentMandates) {
        this.paymentMandates.set(paymentMandates);
    }

    /**
     * The title is the group name and the subtitle joins the ID and contract count, so ID 42 with
     * 3 contracts gives "#42, Includes 3 contracts."; the subtitle's copy action copies only the
     * ID.
     */
    private void updateDrawerHeaderView(String reason) {
        LoggingDomain.VIEW.debug("updating drawer header view, reason: " + reason);
        final BillingGroup billingGroup = getBillingGroup();
        if (billingGroup != null) {
            setTitle(billingGroup.getName());
            setSubtitle("#" + billingGroup.getId() + ", Includes " + billingGroup.getContracts().size() + " contracts.");
            getHeaderView().getSubtitleLabel().setCopyMenuItemText("Copy billing group ID");
            getHeaderView().getSubtitleLabel().setCopyContentSupplier(billingGroup::getId);

            // Only the DEFAULT usage mode is shown, and only its first entry; if that list is
            // missing or empty, the image keeps the mandate it showed before.
            final List<BillingGroupPaymentMandate> billingGroupPaymentMandates = billingGroup.getPaymentMandates().get(MandateUsageMode.DEFAULT);
            if (billingGroupPaymentMandates != null && !billingGroupPaymentMandates.isEmpty()) {
                final BillingGroupPaymentMandate mandate = billingGroupPaymentMandates.getFirst();
                if (mandate != null) {
                    // When the mandate ID is not among the loaded payment mandates, the image gets
                    // a null mandate and the credit card option.
                    PaymentMandate paymentMandate = lookupPaymentMandate(mandate);
                    paymentMandateImageView.setPaymentMandate(paymentMandate);

                    if (paymentMandate == null) {
                        paymentMandateImageView.setOption(PaymentOptionView.Option.CREDIT_CARD);
                    }
                }
            }
        } else {
            // Without a group, the title, subtitle and image mandate are cleared, but the image
            // option is left as it was.
            setTitle(null);
            setSubtitle(null);
            paymentMandateImageView.setPaymentMandate(null);
        }
    }

    /**
     * Matches by mandate ID and skips mandates whose ID is null; it returns null when nothing
     * matches, for example while the mandate list is still empty.
     */
    private PaymentMandate lookupPaymentMandate(BillingGroupPaymentMandate billingGroupPaymentMandate) {
        final Optional<PaymentMandate> optional = getPaymentMandates().stream().filter(pm -> pm.getMandateId() != null && pm.getMandateId().equals(billingGroupPaymentMandate.getMandateId())).findAny();
        return optional.orElse(null);
    }

    /**
     * Shared with every tab view through bidirectional binding; its listener drives the header.
     */
    private final ObjectProperty<BillingGroup> billingGroup = new SimpleObjectProperty<>(this, "billingGroup");

    public BillingGroup getBillingGroup() {
        return this.billingGroup.get();
    }

    public ObjectProperty<BillingGroup> billingGroupProperty() {
        return this.billingGroup;
    }

    public void setBillingGroup(BillingGroup billingGroup) {
        this.billingGroup.set(billingGroup);
    }


}
