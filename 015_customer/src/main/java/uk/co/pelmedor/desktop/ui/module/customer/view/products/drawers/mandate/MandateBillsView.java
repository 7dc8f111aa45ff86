/*
 * Lists the bills of the selected payment mandate in a paging list view wrapped by a loading pane.
 * Every change to the paymentMandate property clears the bills and puts the pane into its loading
 * state. For a non-null mandate it then asks the payment service for bills through the endpoint
 * that matches the mandate's concrete type. A successful result fills the bills list that the list
 * view is bound to. Each row is a new BillItemView from the provider, bound to this view's
 * session.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.mandate;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.List;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import retrofit2.Call;

import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.payment.management.service.client.PaymentServices;
import uk.co.pelmedor.crm.payment.management.service.model.BitcoinMandate;
import uk.co.pelmedor.crm.payment.management.service.model.CreditCardMandate;
import uk.co.pelmedor.crm.payment.management.service.model.DirectDebitMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaypalMandate;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;
import uk.co.pelmedor.desktop.ui.module.customer.view.billing.BillItemView;

@Singleton
public class MandateBillsView extends SectionPane {

    /**
     * The shell arrives through the constructor, but the provider and payment services are
     * injected into fields after construction; the constructor therefore only stores lambdas that
     * use them later.
     */
    private final CrmShell shell;

    @Inject
    private Provider<BillItemView> billAdvancedItemViewProvider;

    @Inject
    private PaymentServices paymentServices;

    private final LoadingPane loadingPane;

    @Inject
    public MandateBillsView(CrmShell shell) {
        this.shell = shell;
        VBox.setVgrow(this, Priority.ALWAYS);
        setTitle("Bills");

        AdvancedItemPagingListView<Bill> listView = new AdvancedItemPagingListView<>();
        // The binding makes the list view show whichever list the bills property holds, including
        // a list replaced through setBills.
        listView.itemsProperty().bind(billsProperty());

        listView.setPlaceholder(new DesertView("No bills found"));
        // Called per displayed row, so every row gets its own BillItemView instance, and its
        // session follows this view's session through the binding.
        listView.setItemViewFactory(view -> {
            BillItemView billAdvancedItemView = billAdvancedItemViewProvider.get();
            billAdvancedItemView.sessionProperty().bind(sessionProperty());
            billAdvancedItemView.setPrefWidth(0);
            return billAdvancedItemView;
        });

        loadingPane = new LoadingPane(listView);
        VBox.setVgrow(loadingPane, Priority.ALWAYS);
        getNodes().setAll(loadingPane);

        // updateView reads the property through getPaymentMandate, so every new selection notifies
        // this listener again.
        paymentMandateProperty().addListener((it) ->  updateView());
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

    private void updateView(){
        // Clearing first keeps the previous mandate's bills off screen while the new request runs.
        // When the mandate is null, nothing more happens after these two steps.
        getBills().clear();
        loadingPane.load();

        PaymentMandate paymentMandate = getPaymentMandate();

        if (paymentMandate != null) {
            shell.execute(ServiceInvocation
                    .create("Loading bills ...", () -> getBillsForMandate(paymentMandate).execute())
                    .onSuccess(bills -> {
                        // Responses for a mandate that is no longer selected are ignored.
                        if (getPaymentMandate() == paymentMandate) {
                            // The list is filled before the pane leaves its loading state, so the
                            // list view already holds the bills when it becomes visible.
                            getBills().setAll(bills);
                            loadingPane.success();
                        }
                    })
                    .onFailure((title, error) -> {
                        // Failures reported by the service and exceptions from the task both put
                        // the loading pane into its error state, with the given error or
                        // exception.
                        loadingPane.error(error);
                    })
                    .onException((title, ex) -> {
                        loadingPane.error(ex);
                    })
            );
        }

    }

    /**
     * Dispatches on the runtime type to the overload for that mandate kind. Any other type,
     * including null, throws UnsupportedOperationException inside the task given to the
     * invocation.
     */
    private Call<List<Bill>> getBillsForMandate(PaymentMandate paymentMandate) {
        if (paymentMandate instanceof DirectDebitMandate) {
            return getBillsForMandate((DirectDebitMandate) paymentMandate);
        } else if (paymentMandate instanceof BitcoinMandate) {
            return getBillsForMandate((BitcoinMandate) paymentMandate);
        } else if (paymentMandate instanceof CreditCardMandate) {
            return getBillsForMandate((CreditCardMandate) paymentMandate);
        } else if (paymentMandate instanceof PaypalMandate) {
            return getBillsForMandate((PaypalMandate) paymentMandate);
        } else {
            throw new UnsupportedOperationException("unsupported payment mandate type: " + paymentMandate);
        }
    }

    private Call<List<Bill>> getBillsForMandate(DirectDebitMandate paymentMandate) {
        // Each typed overload passes the mandate's getId(), whereas the audit view passes
        // getMandateId().
        return paymentServices.getBillsForDirectDebitMandate(paymentMandate.getId());
    }

    private Call<List<Bill>> getBillsForMandate(PaypalMandate paymentMandate) {
        return paymentServices.getBillsForPaypalMandate(paymentMandate.getId());
    }

    private Call<List<Bill>> getBillsForMandate(BitcoinMandate paymentMandate) {
        return paymentServices.getBillsForBitcoinMandate(paymentMandate.getId());
    }

    private Call<List<Bill>> getBillsForMandate(CreditCardMandate paymentMandate) {
        return paymentServices.getBillsForCreditCardMandate(paymentMandate.getId());
    }

    /**
     * The property starts with its own empty observable list, and getBills returns whichever list
     * it currently holds, so clear and setAll act on that list.
     */
    private final ListProperty<Bill> bills = new SimpleListProperty<>(FXCollections.observableArrayList());

    public ObservableList<Bill> getBills() {
        return bills.get();
    }

    public ListProperty<Bill> billsProperty() {
        return bills;
    }

    public void setBills(ObservableList<Bill> bills) {
        this.bills.set(bills);
    }

    /**
     * Each change to this property runs updateView through the listener added in the constructor.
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
