/*
 * Shows the audit history of the selected payment mandate as a time, user and action table, oldest
 * entry first. Setting the paymentMandate property starts a background load through the shell, and
 * the returned entries replace the auditEntries list, which the table shows through a sorted
 * wrapper. Setting the mandate to null empties the list instead. The load reads the customer from
 * the session, so a session holding a CustomerLite must be set before a non-null mandate is set.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.mandate;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.time.ZonedDateTime;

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

import uk.co.pelmedor.crm.audit.trail.services.client.AuditTrailServices;
import uk.co.pelmedor.crm.event.management.model.PaymentMandateEntityStatusUpdate;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.util.TableCellsUtil;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;

@Singleton
public class MandateAuditTrailView extends SectionPane {

    @Inject
    private CrmShell shell;

    @Inject
    private AuditTrailServices auditTrailServices;

    public MandateAuditTrailView() {
        getStyleClass().add("payment-mandate-audit-trail-view");

        setTitle("Audit Trail");
        VBox.setVgrow(this, Priority.ALWAYS);

        SortedList<PaymentMandateEntityStatusUpdate> sortedList = new SortedList<>(getAuditEntries());
        // Orders entries by time, so an entry at 10:00 comes before one at 11:30. If either entry
        // or either time is null, the comparison returns 0 and treats the pair as equal.
        sortedList.setComparator((o1, o2) -> {
            if(o1 != null && o2 != null) {
                ZonedDateTime createdOn1 = o1.getTime();
                ZonedDateTime createdOn2 = o2.getTime();
                if(createdOn1 != null && createdOn2 != null) {
                    return createdOn1.compareTo(createdOn2);
                }
            }
            return 0;
        });

        TableView<PaymentMandateEntityStatusUpdate> tableView = new TableView<>();
        // Under the constrained policy the columns share the table's width; their minimum widths
        // add up to 150 + 150 + 500 = 800 pixels.
        tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tableView.setItems(sortedList);
        tableView.setPlaceholder(new DesertView("No audit information found."));
        VBox.setVgrow(tableView, Priority.ALWAYS);

        TableColumn<PaymentMandateEntityStatusUpdate, ZonedDateTime> timeColumn = new TableColumn<>("TIME");
        // PropertyValueFactory finds "time" by reflection on the entry class, so renaming that
        // accessor leaves the column blank rather than failing to compile; the same holds for
        // "user" and "action".
        timeColumn.setCellValueFactory(new PropertyValueFactory<>("time"));
        timeColumn.setCellFactory(TableCellsUtil.getDetailedZonedDateTimeCell());
        timeColumn.setMinWidth(150);

        TableColumn<PaymentMandateEntityStatusUpdate, String> userColumn = new TableColumn<>("USER");
        userColumn.setCellValueFactory(new PropertyValueFactory<>("user"));
        userColumn.setCellFactory(TableCellsUtil.getUserStringCell());
        userColumn.getStyleClass().add("user-cell");
        userColumn.setMinWidth(150);

        TableColumn<PaymentMandateEntityStatusUpdate, String> actionColumn = new TableColumn<>("ACTION");
        actionColumn.setCellValueFactory(new PropertyValueFactory<>("action"));
        actionColumn.setMinWidth(500);

        tableView.getColumns().setAll(timeColumn, userColumn, actionColumn);
        getNodes().setAll(tableView);

        // for each selected payment mandate, refresh the audit trail
        paymentMandate.addListener((it) -> {
            // The selection is captured in a local so that the success callback can later compare
            // it by identity with whatever is selected when the response arrives.
            PaymentMandate paymentMandate = getPaymentMandate();
            if (paymentMandate != null) {
                shell.execute(ServiceInvocation
                        .create("Loading payment mandate audit entries ...", () -> {
                            // Runs inside the background task: the session's model object is cast
                            // to CustomerLite, and the history is requested by customer id,
                            // mandate type enum name and mandateId.
                            CustomerLite customer = (CustomerLite) getSession().getModelObject();
                            return auditTrailServices.getPaymentMandateUpdateHistory(customer.getId(),
                                    paymentMandate.getMandateType().name(),
                                    paymentMandate.getMandateId()).execute();
                        })
                        .onSuccess(entries -> {
                            // Replaces rather than appends, so each load shows only one mandate's
                            // history. Responses for a mandate that is no longer selected are ignored.
                            if (getPaymentMandate() == paymentMandate) {
                                getAuditEntries().setAll(entries);
                            }
                        })
                );
            } else {
                // Clearing makes the table show its placeholder; a response still in flight for
                // the earlier mandate is then dropped by the identity check.
                getAuditEntries().clear();
            }
        });
    }

    private final ObjectProperty<CustomerSession> session = new SimpleObjectProperty<>(this, "session");

    public CustomerSession getSession() {
        return session.get();
    }

    public ObjectProperty<CustomerSession> sessionProperty() {
        return session;
    }

    public void setSession(CustomerSession session) {
        this.session.set(session);
    }

    /**
     * Each change to this property triggers the reload listener set up in the constructor.
     */
    private final ObjectProperty<PaymentMandate> paymentMandate = new SimpleObjectProperty<>(this, "paymentMandate");

    public PaymentMandate getPaymentMandate() {
        return paymentMandate.get();
    }

    public ObjectProperty<PaymentMandate> paymentMandateProperty() {
        return paymentMandate;
    }

    public void setPaymentMandate(PaymentMandate paymentMandate) {
        this.paymentMandate.set(paymentMandate);
    }

    /**
     * The table's SortedList wraps this list, so it reflects every change made here; the list
     * itself stays in arrival order.
     */
    private final ObservableList<PaymentMandateEntityStatusUpdate> auditEntries = FXCollections.observableArrayList();

    public ObservableList<PaymentMandateEntityStatusUpdate> getAuditEntries() {
        return auditEntries;
    }
}
