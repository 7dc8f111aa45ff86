/*
 * Shows one entity's audit trail as a table of time, user and action columns, sorted oldest first.
 * Two properties drive it: the audited entity, and a factory that turns that entity into a service
 * supplier. A change to either reloads the rows through the shell's service execution. A result is
 * applied only while both values are still the ones it was loaded for. A row callback passes the
 * first entry it receives to the shell's property display.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.retrofitfx.ServiceInvocation;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import uk.co.pelmedor.crm.event.management.model.EntityStatusUpdate;
import uk.co.pelmedor.desktop.crmshell.util.TableCellsUtil;
import uk.co.pelmedor.desktop.crmshell.util.TableUtil;
import uk.co.pelmedor.desktop.shell.controls.ShellTableView;

public class AuditTrailTableView<T> extends ShellTableView<EntityStatusUpdate<T>> {

    /**
     * Used to run load requests and to show entry details; the constructor rejects a null shell
     * with a NullPointerException.
     */
    private final CrmShell shell;

    public AuditTrailTableView(CrmShell shell) {
        this.shell = Objects.requireNonNull(shell);

        // The callback receives a list: an empty list does nothing, and with several entries only
        // the first is shown.
        TableUtil.installRowDoubleClickCallback(this, entityStatusUpdates -> {
            if (!entityStatusUpdates.isEmpty()) {
                shell.showPropertiesInTable("Audit Entry", "audit.entry", entityStatusUpdates.getFirst());
            }
        });

        // grow vertically
        VBox.setVgrow(this, Priority.ALWAYS);

        // create sorted list
        SortedList<EntityStatusUpdate<T>> sortedList = new SortedList<>(getAuditEntries());

        // Orders entries by ascending time, so an entry at 09:30 sorts before one at 10:05. A null
        // entry or a null time compares as equal instead of throwing.
        sortedList.setComparator((o1, o2) -> {
            if (o1 == null || o2 == null) {
                return 0;
            }

            var createdOn1 = o1.getTime();
            var createdOn2 = o2.getTime();

            if (createdOn1 == null || createdOn2 == null) {
                return 0;
            }

            return createdOn1.compareTo(createdOn2);
        });

        setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        // The table shows the sorted view, while getAuditEntries() stays the backing list, so
        // writes go there and the view re-sorts them.
        setItems(sortedList);

        TableColumn<EntityStatusUpdate<T>, ZonedDateTime> timeColumn = new TableColumn<>("TIME");
        // PropertyValueFactory finds a timeProperty() method on the entry by reflection, falling
        // back to getTime(); "user" and "action" below resolve the same way.
        timeColumn.setCellValueFactory(new PropertyValueFactory<>("time"));
        timeColumn.setCellFactory(TableCellsUtil.getDetailedZonedDateTimeCell());
        timeColumn.setMinWidth(150);

        TableColumn<EntityStatusUpdate<T>, String> userColumn = new TableColumn<>("USER");
        userColumn.getStyleClass().add("user-cell");
        userColumn.setCellValueFactory(new PropertyValueFactory<>("user"));
        userColumn.setCellFactory(TableCellsUtil.getUserStringCell());
        userColumn.setMinWidth(150);

        TableColumn<EntityStatusUpdate<T>, String> actionColumn = new TableColumn<>("ACTION");
        actionColumn.setCellValueFactory(new PropertyValueFactory<>("action"));
        // With the resize policy set above, this last column takes any leftover width beyond the
        // 150 + 150 + 500 minimums.
        actionColumn.setMinWidth(500);

        // No trail can load without a factory, so the table stays disabled until one is set.
        disableProperty().bind(serviceSupplierFactory.isNull());
        getColumns().setAll(timeColumn, userColumn, actionColumn);
        // Any change of the factory or the entity reruns loadTrail, which reads both current
        // values itself.
        serviceSupplierFactory.addListener(it -> loadTrail());
        auditedEntityProperty().addListener(it -> loadTrail());
    }

    /**
     * With no entity the rows are cleared. With an entity but no factory, or a factory that
     * returns null, nothing is requested and the current rows stay.
     */
    private void loadTrail() {
        // get current entity, might be null
        final var entity = getAuditedEntity();

        // if entity is not null, then load audit trail
        if (entity != null) {
            // we have an entity object, check service supplier
            var serviceSupplierFactory = getServiceSupplierFactory();

            // if NOT null ...
            if (serviceSupplierFactory != null) {
                // ask factory for supplier for the entity object
                var serviceSupplier = serviceSupplierFactory.call(entity);

                // if service supplier is NOT null ...
                if (serviceSupplier != null) {
                    // The locals captured here are compared by identity when the result arrives.
                    // For example, if the entity changes from A to B before A's trail returns, A's
                    // rows are dropped.
                    shell.execute(
                        ServiceInvocation.create("Loading audit trail ...", serviceSupplier).onSuccess(entries -> {
                            // ignore results of a load for an entity or factory that is no longer current
                            if (entity != getAuditedEntity() || serviceSupplierFactory != getServiceSupplierFactory()) {
                                return;
                            }
                            getAuditEntries().setAll(entries);
                            // measuring rows out of a scene (a tab not showing) overflows the stack
                            if (getScene() != null) {
                                autoResizeAllColumns();
                            }
                        })
                    );
                }
            }
        } else {
            // clear table
            getAuditEntries().clear();
        }
    }

    /**
     * Maps an audited entity to the supplier that fetches its entries; loadTrail treats a null
     * supplier as nothing to load.
     */
    private final ObjectProperty<Callback<T, ServiceInvocation.ServiceSupplier<List<EntityStatusUpdate<T>>>>> serviceSupplierFactory = new SimpleObjectProperty<>(this, "serviceSupplierFactory");

    public Callback<T, ServiceInvocation.ServiceSupplier<List<EntityStatusUpdate<T>>>> getServiceSupplierFactory() {
        return serviceSupplierFactory.get();
    }

    public ObjectProperty<Callback<T, ServiceInvocation.ServiceSupplier<List<EntityStatusUpdate<T>>>>> serviceSupplierFactoryProperty() {
        return serviceSupplierFactory;
    }

    public void setServiceSupplierFactory(Callback<T, ServiceInvocation.ServiceSupplier<List<EntityStatusUpdate<T>>>> serviceSupplierFactory) {
        this.serviceSupplierFactory.set(serviceSupplierFactory);
    }

    /**
     * The entity whose trail is shown; setting it to null clears the table.
     */
    private final ObjectProperty<T> auditedEntity = new SimpleObjectProperty<>(this, "auditedEntity");

    public T getAuditedEntity() {
        return auditedEntity.get();
    }

    public ObjectProperty<T> auditedEntityProperty() {
        return auditedEntity;
    }

    public void setAuditedEntity(T auditedEntity) {
        this.auditedEntity.set(auditedEntity);
    }

    /**
     * Backing list for the sorted view; callers may fill or edit it directly and the table
     * follows.
     */
    private final ObservableList<EntityStatusUpdate<T>> auditEntries = FXCollections.observableArrayList();

    public ObservableList<EntityStatusUpdate<T>> getAuditEntries() {
        return auditEntries;
    }
}
