/*
 * Audit trail section for one billing group, fetching its status history for the customer in the
 * current session. The shown entity follows the billingGroup property, and the fetch factory is
 * rebuilt when the session changes. The factory yields no fetch while there is no session or no
 * customer.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.util.Callback;

import uk.co.pelmedor.crm.audit.trail.services.client.AuditTrailServices;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.event.management.model.EntityStatusUpdate;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.AuditTrailSectionPane;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;

public class BillingGroupAuditTrailView extends AuditTrailSectionPane<BillingGroup> {

    /**
     * Client used by the fetch each supplier makes.
     */
    private final AuditTrailServices auditTrailServices;

    private final ObjectProperty<CustomerSession> session = new SimpleObjectProperty<>(this, "session");
    private final ObjectProperty<BillingGroup> billingGroup = new SimpleObjectProperty<>(this, "billingGroup");

    @Inject
    public BillingGroupAuditTrailView(CrmShell shell, AuditTrailServices auditTrailServices) {
        super(shell);

        this.auditTrailServices = auditTrailServices;

        // The binding depends only on the session property, so a new factory is made whenever the
        // session is replaced; the factory itself reads the session again when called.
        serviceSupplierFactoryProperty().bind(Bindings.createObjectBinding(this::createServiceSupplier, sessionProperty()));

        // The base pane shows audit entries for whichever group this property holds.
        auditedEntityProperty().bind(billingGroup);
    }

    /**
     * Given a group, returns a supplier that loads its audit trail by customer id and group id, or
     * null when the session is null or holds no customer object; for example, before setSession is
     * called every call returns null.
     */
    private Callback<BillingGroup, ServiceInvocation.ServiceSupplier<List<EntityStatusUpdate<BillingGroup>>>> createServiceSupplier() {
        return group -> {
            CustomerSession session = getSession();
            if (session != null) {
                CustomerLite customer = session.getModelObject();
                if (customer != null) {
                    return () -> auditTrailServices.getBillingGroupAuditTrail(customer.getId(), group.getId()).execute();
                }
            }
            return null;
        };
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

    public void setBillingGroup(BillingGroup billingGroup) {
        this.billingGroup.set(billingGroup);
    }
}
