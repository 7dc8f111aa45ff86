/*
 * Runs the billing tab of a customer view. initialize wires the UI once: bills feed a filter view,
 * whose filtered items feed a paging list. Each section pane's expanded state is bound to whether
 * its data is present or its load status, and consumption and history data are pushed into the
 * child views. The read-only wrappers are the shared state between the two phases. updateSession
 * moves them from one customer session to the next, so the wiring made in initialize never has to
 * be rebuilt. Contract changes rebuild the bill filter groups.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.billing;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;

import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.crm.payment.management.service.client.PaymentServices;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.crm.user.management.service.model.ElectricityConsumption;
import uk.co.pelmedor.crm.user.management.service.model.GasConsumption;
import uk.co.pelmedor.crm.user.management.service.model.RecentHistory;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AuditLogView;
import uk.co.pelmedor.desktop.crmshell.util.FilterUtil;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.controls.ShellFilterView;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithFilterView;
import uk.co.pelmedor.desktop.ui.module.customer.view.AbstractCustomerSessionController;
import uk.co.pelmedor.desktop.ui.module.customer.view.BillingPage;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;
import uk.co.pelmedor.desktop.ui.module.customer.view.ProductsPage;

@Singleton
public class BillingController extends AbstractCustomerSessionController {

    @FXML
    private AuditLogView auditLogView;

    @FXML
    private SectionPane serviceUsageSectionPane;

    @FXML
    private SectionPane auditTrailSectionPane;

    @FXML
    private SectionPaneWithFilterView<Bill> billingHistorySectionPane;

    @FXML
    private SectionPane recentHistorySectionPane;

    @FXML
    private RecentHistoryView recentHistoryView;

    @FXML
    private LoadingPane recentHistoryLoadingPane;

    @FXML
    private LoadingPane billsLoadingPane;

    @FXML
    private LoadingPane auditLoadingPane;

    @FXML
    private AdvancedItemPagingListView<Bill> billsItemListView;

    @FXML
    private ServiceUsageView serviceUsageView;

    @Inject
    private BillingServices billingServices;

    @Inject
    private PaymentServices paymentServices;

    @Inject
    private UserServices userServices;

    @Inject
    private FilterUtil filterUtil;

    @Inject
    private Provider<BillItemView> billAdvancedItemViewProvider;

    @Inject
    private BillFilterUtil billUtil;

    /**
     * These wrappers are the fixed sources the UI binds to once in initialize; updateSession
     * changes only what each wrapper is bound to.
     */
    private final ReadOnlyListWrapper<Bill> bills = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
    private final ReadOnlyListWrapper<ElectricityConsumption> electricityConsumption = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
    private final ReadOnlyListWrapper<GasConsumption> gasConsumption = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
    private final ReadOnlyListWrapper<RecentHistory> recentHistory = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
    /**
     * Holds one balance entry instead of a list; a null value is what lets the recent history
     * section collapse.
     */
    private final ReadOnlyObjectWrapper<RecentHistory> todayBalance = new ReadOnlyObjectWrapper<>(this, "currentBalance");
    private final ReadOnlyListWrapper<ServiceContract> contracts = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

    public void initialize(URL location, ResourceBundle resources) {
        // Data path: bills go into the filter view, its filtered result goes to the list view, so
        // filtering never touches the bound bills list itself.
        ShellFilterView<Bill> filterView = billingHistorySectionPane.getFilterView();
        filterView.setFilterViewId("billing-history");
        filterView.setShell(shell);
        filterView.setItems(bills);
        billsItemListView.setItems(filterView.getFilteredItems());

        // Each call takes an item view from the provider and binds its session to this
        // controller's, so rows follow a session switch without being recreated.
        billsItemListView.setItemViewFactory(view -> {
            BillItemView billAdvancedItemView = billAdvancedItemViewProvider.get();
            billAdvancedItemView.sessionProperty().bind(sessionProperty());
            return billAdvancedItemView;
        });

        // Expanded while there is any history, a balance, or a load in progress; empty history,
        // null balance and a non-LOADING status together collapse it.
        recentHistorySectionPane.expandedProperty().bind(
                recentHistory.emptyProperty().not().or(
                todayBalance.isNotNull()).or(
                recentHistoryLoadingPane.statusProperty().isEqualTo(LoadingPane.LoadingStatus.LOADING))
        );
        // An empty bill list collapses the section unless bills are still loading.
        billingHistorySectionPane.expandedProperty().bind(
                bills.emptyProperty().not().or(
                billsLoadingPane.statusProperty().isEqualTo(LoadingPane.LoadingStatus.LOADING))
        );
        serviceUsageSectionPane.expandedProperty().bind(
                electricityConsumption.emptyProperty().not().or(
                gasConsumption.emptyProperty().not().or(
                serviceUsageView.getGasLoadingPane().statusProperty().isEqualTo(LoadingPane.LoadingStatus.LOADING)))
        );
        auditTrailSectionPane.expandedProperty().bind(
                auditLogView.itemsProperty().emptyProperty().not().or(
                serviceUsageView.getElectricityLoadingPane().statusProperty().isEqualTo(LoadingPane.LoadingStatus.LOADING))
        );

        // The cast picks the InvalidationListener overload; ObservableList also takes a
        // ListChangeListener, so the bare lambda would not compile. The direct call builds groups
        // for the current contents, since the listener fires only on later changes.
        contracts.addListener((InvalidationListener) it -> updateFilterGroups());
        updateFilterGroups();

        // bindContent copies the current contents into the view's list and then mirrors every
        // later change, so both views stay in step with each session rebind.
        Bindings.bindContent(serviceUsageView.getElectricityConsumptions(), electricityConsumption);
        Bindings.bindContent(serviceUsageView.getGasConsumptions(), gasConsumption);
        recentHistoryView.todayBalanceProperty().bind(todayBalance);
        recentHistoryView.setRecentHistory(recentHistory);

        // The provider turns the filter text into a predicate per bill. Bills without a title
        // always pass. Only the title is lower-cased, so a filter text with upper-case letters
        // matches no titled bill; for example "Gas" never matches "gas march".
        billingHistorySectionPane.getFilterView().setTextFilterProvider(filterText -> bill -> {
            String title = bill.getTitle();
            return title == null || title.toLowerCase().contains(filterText);
        });
    }

    private void updateFilterGroups() {
        // setAll replaces every group at once, so groups from the previous contracts never linger.
        billingHistorySectionPane.getFilterView().getFilterGroups().setAll(billUtil.createFilterGroups(contracts, true));
    }

    @Override
    protected void updateSession(CustomerSession oldSession, CustomerSession newSession) {
        // reset pagination
        billsItemListView.setPage(0);

        // Unbinding matters most when newSession is null: bind() would otherwise replace the old
        // binding itself. After unbind the wrappers keep their last values, so the previous
        // customer's data stays on screen until the next bind.
        if (oldSession != null) {
            contracts.unbind();
            billsLoadingPane.statusProperty().unbind();
            bills.unbind();
            electricityConsumption.unbind();
            gasConsumption.unbind();
            recentHistory.unbind();
            todayBalance.unbind();
            serviceUsageView.getElectricityLoadingPane().statusProperty().unbind();
            serviceUsageView.getGasLoadingPane().statusProperty().unbind();
            recentHistoryLoadingPane.statusProperty().unbind();
            auditLoadingPane.statusProperty().unbind();
        }

        if (newSession != null) {
            ProductsPage newProductsPage = newSession.getProductsPage();
            // Binding contracts invalidates the list, which triggers updateFilterGroups through
            // the listener set in initialize.
            contracts.bind(newProductsPage.allContractsProperty());

            BillingPage newBillingPage = newSession.getBillingPage();

            billsLoadingPane.statusProperty().bind(newBillingPage.billsLoadingStatusProperty());
            bills.bind(newBillingPage.billsProperty());
            electricityConsumption.bind(newBillingPage.electricityConsumptionProperty());
            gasConsumption.bind(newBillingPage.gasConsumptionProperty());
            recentHistory.bind(newBillingPage.recentHistoryProperty());
            todayBalance.bind(newBillingPage.todayBalanceProperty());
            serviceUsageView.getElectricityLoadingPane().statusProperty().bind(newBillingPage.electricityConsumptionLoadingStatusProperty());
            serviceUsageView.getGasLoadingPane().statusProperty().bind(newBillingPage.gasConsumptionLoadingStatusProperty());
            recentHistoryLoadingPane.statusProperty().bind(newBillingPage.recentHistoryLoadingStatusProperty());
            auditLoadingPane.statusProperty().bind(newBillingPage.auditLoadingStatusProperty());
        }
    }

    @Override
    protected void loadData(CustomerLite customer) {

    }

    @FXML
    public void createBill(ActionEvent evt) {
        shell.showInformation("Create Bill", "Not implemented, yet!");
    }

    @FXML
    public void makePayment(ActionEvent evt) {
        shell.showInformation("Make Payment", "Not implemented, yet!");
    }
}
