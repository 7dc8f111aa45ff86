/*
 * A section pane titled "Audit Trail" that wraps an AuditTrailTableView and gives it two inputs
 * through one-way bindings. The first is the entity being audited. The second is a factory that
 * maps that entity to a service supplier for its list of status updates. The CrmShell injected
 * into the constructor is passed on to the table. Set these values on the pane: the table's
 * matching properties are bound, so setting them directly on the table would throw.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import uk.co.pelmedor.crm.event.management.model.EntityStatusUpdate;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;

/**
 * Section pane for auditing an entity.
 *
 * @param <T> the entity type for display
 */
public class AuditTrailSectionPane<T> extends SectionPane {

    @Inject
    public AuditTrailSectionPane(CrmShell shell) {
        getStyleClass().add("audit-trail-section-pane");
        setTitle("Audit Trail");
        // Growing vertically takes effect when this pane sits inside a VBox parent.
        VBox.setVgrow(this, Priority.ALWAYS);
        AuditTrailTableView<T> tableView = new AuditTrailTableView<>(shell);
        // The binding runs from pane to table only, so the table always mirrors what is set on
        // this pane.
        tableView.auditedEntityProperty().bind(auditedEntityProperty());
        tableView.serviceSupplierFactoryProperty().bind(serviceSupplierFactoryProperty());
        getNodes().add(tableView);
    }

    /**
     * Maps an entity of type T to a supplier of its status updates; this is null until it is set.
     */
    private final ObjectProperty<Callback<T, ServiceInvocation.ServiceSupplier<List<EntityStatusUpdate<T>>>>>
            serviceSupplierFactory = new SimpleObjectProperty<>(this, "serviceSupplierFactory");

    public Callback<T, ServiceInvocation.ServiceSupplier<List<EntityStatusUpdate<T>>>> getServiceSupplierFactory() {
        return serviceSupplierFactory.get();
    }

    public ObjectProperty<Callback<T, ServiceInvocation.ServiceSupplier<List<EntityStatusUpdate<T>>>>> 
    serviceSupplierFactoryProperty() {
        return serviceSupplierFactory;
    }

    public void setServiceSupplierFactory(Callback<T, ServiceInvocation.ServiceSupplier<List<EntityStatusUpdate<T>>>> serviceSupplierFactory) {
        this.serviceSupplierFactory.set(serviceSupplierFactory);
    }

    /**
     * The entity whose audit trail is shown; it is null until it is set, and every change is
     * forwarded to the table.
     */
    private final ObjectProperty<T> auditedEntity =
            new SimpleObjectProperty<>(this, "auditedEntity");

    public T getAuditedEntity() {
        return auditedEntity.get();
    }

    public ObjectProperty<T> auditedEntityProperty() {
        return auditedEntity;
    }

    public void setAuditedEntity(T auditedEntity) {
        this.auditedEntity.set(auditedEntity);
    }
}
