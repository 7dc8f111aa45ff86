/*
 * Loads and holds the billing data shown for one customer: bills, a recent balance history with
 * today's balance, and electricity and gas consumption. Views bind to the public list and status
 * properties. When loadData is called with a customer, it empties them, marks each section as
 * loading and issues one billing service request per section. Each request's callbacks fill only
 * their own list and set their own status, either to success or, on an internal server error or
 * any other failure, to error. One section failing therefore leaves the others' display untouched.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view;

import com.dlsc.retrofitfx.HttpStatusCode;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.crm.user.management.service.model.ElectricityConsumption;
import uk.co.pelmedor.crm.user.management.service.model.GasConsumption;
import uk.co.pelmedor.crm.user.management.service.model.RecentHistory;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;

public class BillingPage extends SessionPage<CustomerLite> {

  /**
   * Injected after construction, so it is not yet set inside the constructor; loadData uses it for
   * all four requests.
   */
  @Inject
  private BillingServices billingServices;

  public BillingPage() {
    super("Billing");
    setIcon(MaterialDesign.MDI_BANK);
  }

  /**
   * Each list property starts by wrapping its own empty observable list, so loadData can clear and
   * refill it in place; the setters swap in another list, which bound views then follow.
   */
  private final ListProperty<Bill> bills = new SimpleListProperty<>(FXCollections.observableArrayList());
  private final ListProperty<ElectricityConsumption> electricityConsumption = new SimpleListProperty<>(FXCollections.observableArrayList());
  private final ListProperty<GasConsumption> gasConsumption = new SimpleListProperty<>(FXCollections.observableArrayList());
  private final ListProperty<RecentHistory> recentHistory = new SimpleListProperty<>(FXCollections.observableArrayList());
  /**
   * Null until the recent history request returns at least one entry, and reset to null at the
   * start of every load.
   */
  private final ObjectProperty<RecentHistory> todayBalance = new SimpleObjectProperty<>();
  /**
   * One status per section, null until the first loadData; each request sets only its own, first
   * to LOADING, then to SUCCESS or ERROR.
   */
  private final ObjectProperty<LoadingPane.LoadingStatus> billsLoadingStatus = new SimpleObjectProperty<>();
  private final ObjectProperty<LoadingPane.LoadingStatus> electricityConsumptionLoadingStatus = new SimpleObjectProperty<>();
  private final ObjectProperty<LoadingPane.LoadingStatus> gasConsumptionLoadingStatus = new SimpleObjectProperty<>();
  private final ObjectProperty<LoadingPane.LoadingStatus> recentHistoryLoadingStatus = new SimpleObjectProperty<>();
  private final ObjectProperty<LoadingPane.LoadingStatus> auditLoadingStatus = new SimpleObjectProperty<>();

  public ListProperty<Bill> billsProperty() {
    return bills;
  }

  public ObjectProperty<LoadingPane.LoadingStatus> billsLoadingStatusProperty() {
    return billsLoadingStatus;
  }

  public ListProperty<ElectricityConsumption> electricityConsumptionProperty() {
    return electricityConsumption;
  }

  public ListProperty<GasConsumption> gasConsumptionProperty() {
    return gasConsumption;
  }

  public ListProperty<RecentHistory> recentHistoryProperty() {
    return recentHistory;
  }

  public ObjectProperty<RecentHistory> todayBalanceProperty() {
    return todayBalance;
  }

  public ObjectProperty<LoadingPane.LoadingStatus> electricityConsumptionLoadingStatusProperty() {
    return electricityConsumptionLoadingStatus;
  }

  public ObjectProperty<LoadingPane.LoadingStatus> gasConsumptionLoadingStatusProperty() {
    return gasConsumptionLoadingStatus;
  }

  public ObjectProperty<LoadingPane.LoadingStatus> recentHistoryLoadingStatusProperty() {
    return recentHistoryLoadingStatus;
  }

  public ObjectProperty<LoadingPane.LoadingStatus> auditLoadingStatusProperty() {
    return auditLoadingStatus;
  }

  public ObservableList<Bill> getBills() {
    return bills.get();
  }

  public void setBills(ObservableList<Bill> bills) {
    this.bills.set(bills);
  }

  public ObservableList<ElectricityConsumption> getElectricityConsumption() {
    return electricityConsumption.get();
  }

  public void setElectricityConsumption(ObservableList<ElectricityConsumption> electricityConsumption) {
    this.electricityConsumption.set(electricityConsumption);
  }

  public ObservableList<GasConsumption> getGasConsumption() {
    return gasConsumption.get();
  }

  public void setGasConsumption(ObservableList<GasConsumption> gasConsumption) {
    this.gasConsumption.set(gasConsumption);
  }

  public ObservableList<RecentHistory> getRecentHistory() {
    return recentHistory.get();
  }

  public void setRecentHistory(ObservableList<RecentHistory> recentHistory) {
    this.recentHistory.set(recentHistory);
  }

  public RecentHistory getTodayBalance() {
    return todayBalance.get();
  }

  public void setTodayBalance(RecentHistory todayBalance) {
    this.todayBalance.set(todayBalance);
  }

  public LoadingPane.LoadingStatus getBillsLoadingStatus() {
    return billsLoadingStatus.get();
  }

  public void setBillsLoadingStatus(LoadingPane.LoadingStatus billsLoadingStatus) {
    this.billsLoadingStatus.set(billsLoadingStatus);
  }

  public LoadingPane.LoadingStatus getElectricityConsumptionLoadingStatus() {
    return electricityConsumptionLoadingStatus.get();
  }

  public void setElectricityConsumptionLoadingStatus(LoadingPane.LoadingStatus electricityConsumptionLoadingStatus) {
    this.electricityConsumptionLoadingStatus.set(electricityConsumptionLoadingStatus);
  }

  public LoadingPane.LoadingStatus getGasConsumptionLoadingStatus() {
    return gasConsumptionLoadingStatus.get();
  }

  public void setGasConsumptionLoadingStatus(LoadingPane.LoadingStatus gasConsumptionLoadingStatus) {
    this.gasConsumptionLoadingStatus.set(gasConsumptionLoadingStatus);
  }

  public LoadingPane.LoadingStatus getRecentHistoryLoadingStatus() {
    return recentHistoryLoadingStatus.get();
  }

  public void setRecentHistoryLoadingStatus(LoadingPane.LoadingStatus recentHistoryLoadingStatus) {
    this.recentHistoryLoadingStatus.set(recentHistoryLoadingStatus);
  }

  public LoadingPane.LoadingStatus getAuditLoadingStatus() {
    return auditLoadingStatus.get();
  }

  public void setAuditLoadingStatus(LoadingPane.LoadingStatus auditLoadingStatus) {
    this.auditLoadingStatus.set(auditLoadingStatus);
  }


  /**
   * The customer's id is read inside each request lambda, so it is taken when the request runs
   * rather than when loadData is called.
   */
  @Override
  public void loadData(CustomerLite customer) {

    // Emptied first so nothing from the previously loaded customer stays visible while the new
    // requests run, or after one of them fails.
    bills.clear();
    recentHistory.clear();
    electricityConsumption.clear();
    gasConsumption.clear();
    todayBalance.set(null);

    // All four sections are marked as loading before any request is issued, so no section shows a
    // stale success or error.
    billsLoadingStatus.set(LoadingPane.LoadingStatus.LOADING);
    recentHistoryLoadingStatus.set(LoadingPane.LoadingStatus.LOADING);
    electricityConsumptionLoadingStatus.set(LoadingPane.LoadingStatus.LOADING);
    gasConsumptionLoadingStatus.set(LoadingPane.LoadingStatus.LOADING);

    // The supplier makes a blocking Retrofit call; a 500 reply and any other failure both end in
    // ERROR, leaving the list empty from the clear above.
    execute(ServiceInvocation.create("Loading bills ...", () -> billingServices.getCustomerBills(customer.getId()).execute())
        .onSuccess(customerBills -> {
          // The reply is copied in first and sorted afterwards in place, so listeners on the list
          // can see the unsorted contents before the reordering.
          bills.setAll(customerBills);
          // newest first, bills without a created date ahead of all others
          bills.sort((o1, o2) -> {
            // Two dateless bills compare equal, so neither is moved ahead of the other.
            if (o1.getCreatedDate() == null && o2.getCreatedDate() == null) {
              return 0;
            } else if (o1.getCreatedDate() == null) {
              // A negative result puts o1 first, which is how dateless bills end up before dated
              // ones.
              return -1;
            } else if (o2.getCreatedDate() == null) {
              return 1;
            } else {
              // Negating the natural comparison reverses it: with created dates A before B,
              // compareTo gives a negative number and the negation a positive one, so B sorts
              // ahead of A; bills dated A, none and B come out as none, B, A.
              return -o1.getCreatedDate().compareTo(o2.getCreatedDate());
            }
          });
          // Set only after the list is filled and sorted, so a view reacting to SUCCESS sees the
          // final order.
          billsLoadingStatus.set(LoadingPane.LoadingStatus.SUCCESS);
        })
        .onStatusCode(HttpStatusCode.INTERNAL_SERVER_ERROR, (title, msg) -> billsLoadingStatus.set(LoadingPane.LoadingStatus.ERROR))
        .onFailure((title, error) -> billsLoadingStatus.set(LoadingPane.LoadingStatus.ERROR)));

    execute(ServiceInvocation.create("Loading recent billing history ...", () -> billingServices.getRecentBillingHistory(customer.getId()).execute())
        .onSuccess(histories -> {
          if (!histories.isEmpty()) {
            // the first entry holds today's balance, the rest is the history
            todayBalance.set(histories.getFirst());
            // subList starts at index 1 to leave out the balance entry: a reply of three entries
            // gives the balance plus two history rows, and a reply of one entry gives an empty
            // history.
            recentHistory.setAll(histories.subList(1, histories.size()));
          } else {
            // an empty reply means there is no balance to show for this customer
            todayBalance.set(null);
          }
          // SUCCESS is set for an empty reply as well, so an empty history is not shown as an
          // error.
          recentHistoryLoadingStatus.set(LoadingPane.LoadingStatus.SUCCESS);
        })
        .onStatusCode(HttpStatusCode.INTERNAL_SERVER_ERROR, (title, msg) -> recentHistoryLoadingStatus.set(LoadingPane.LoadingStatus.ERROR))
        .onFailure((title, error) -> recentHistoryLoadingStatus.set(LoadingPane.LoadingStatus.ERROR)));

    // Consumption replies are shown as returned, with no sorting or filtering.
    execute(ServiceInvocation.create("Loading electricity consumptions ...", () -> billingServices.getElectricityConsumption(customer.getId()).execute())
        .onSuccess(consumption -> {
          electricityConsumption.setAll(consumption);
          electricityConsumptionLoadingStatus.set(LoadingPane.LoadingStatus.SUCCESS);
        })
        .onStatusCode(HttpStatusCode.INTERNAL_SERVER_ERROR, (title, msg) -> electricityConsumptionLoadingStatus.set(LoadingPane.LoadingStatus.ERROR))
        .onFailure((title, error) -> electricityConsumptionLoadingStatus.set(LoadingPane.LoadingStatus.ERROR)));

    // Same pattern as electricity, on its own list and status.
    execute(ServiceInvocation.create("Loading gas consumptions ...", () -> billingServices.getGasConsumption(customer.getId()).execute())
        .onSuccess(consumption -> {
          gasConsumption.setAll(consumption);
          gasConsumptionLoadingStatus.set(LoadingPane.LoadingStatus.SUCCESS);
        })
        .onStatusCode(HttpStatusCode.INTERNAL_SERVER_ERROR, (title, msg) -> gasConsumptionLoadingStatus.set(LoadingPane.LoadingStatus.ERROR))
        .onFailure((title, error) -> gasConsumptionLoadingStatus.set(LoadingPane.LoadingStatus.ERROR)));
  }
}
