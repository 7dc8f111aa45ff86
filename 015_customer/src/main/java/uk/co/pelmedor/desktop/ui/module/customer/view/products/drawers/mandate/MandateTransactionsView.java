/*
 * Lists the payment transactions of the selected mandate in a table sorted by due date, newest
 * first. Setting the mandate property clears the list and starts a load through the service call
 * that matches the mandate's class. The result is written into the transactions list only if that
 * same mandate instance is still selected. The table reads the list through a SortedList, so the
 * rows are sorted again each time the list changes. Double-clicking a row opens a properties view
 * of that transaction.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.mandate;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.text.NumberFormat;
import java.time.ZonedDateTime;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.payment.management.service.client.PaymentServices;
import uk.co.pelmedor.crm.payment.management.service.model.BitcoinMandate;
import uk.co.pelmedor.crm.payment.management.service.model.CreditCardMandate;
import uk.co.pelmedor.crm.payment.management.service.model.DirectDebitMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentTransaction;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentType;
import uk.co.pelmedor.crm.payment.management.service.model.PaypalMandate;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.util.TableCellsUtil;
import uk.co.pelmedor.desktop.crmshell.util.TableUtil;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.controls.ShellTableView;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;

@Singleton
public class MandateTransactionsView extends SectionPane {

    /**
     * The shell comes in through the constructor and is stored before the double-click callback
     * that reads it can fire. paymentServices is filled by field injection after construction and
     * is read only when a load starts.
     */
    private final CrmShell shell;

    @Inject
    private PaymentServices paymentServices;

    private final ObjectProperty<CustomerSession> session = new SimpleObjectProperty<>(this, "session");

    /**
     * The table never shows this list directly. It shows a SortedList over it, so the list keeps
     * the service's order while the display is sorted.
     */
    private final ListProperty<PaymentTransaction> transactions = new SimpleListProperty<>(FXCollections.observableArrayList());

    @Inject
    public MandateTransactionsView(CrmShell shell) {
        this.shell = shell;

        setTitle("Transactions");
        setSubtitle("Double click items for transaction details");

        VBox.setVgrow(this, Priority.ALWAYS);

        getStyleClass().add("payment-mandate-transactions-view");

        // latest due date first
        var sortedList = new SortedList<>(getTransactions());
        // Swapping the operands reverses the order. If o1 falls due earlier than o2, then o2's
        // date compareTo o1's date is positive, so o1 is placed after o2.
        sortedList.setComparator((o1, o2) -> {
            // A null row or a row without a due date compares equal to every other row, so its
            // position among dated rows is not fixed.
            if (o1 == null || o2 == null) {
                return 0;
            }
            ZonedDateTime createdOn1 = o1.getDueDate();
            ZonedDateTime createdOn2 = o2.getDueDate();

            if (createdOn1 == null || createdOn2 == null) {
                return 0;
            }

            return createdOn2.compareTo(createdOn1);
        });

        var tableView = new ShellTableView<PaymentTransaction>();
        tableView.setColumnResizePolicy(ShellTableView.CONSTRAINED_RESIZE_POLICY);
        tableView.setItems(sortedList);
        tableView.setPlaceholder(new DesertView("No transactions found"));
        VBox.setVgrow(tableView, Priority.ALWAYS);

        var dueDateColumn = new TableColumn<PaymentTransaction, ZonedDateTime>("DUE DATE");
        // PropertyValueFactory finds dueDateProperty or getDueDate on PaymentTransaction by
        // reflection. If the accessor is renamed, the column shows empty cells and the compiler
        // gives no error.
        dueDateColumn.setCellValueFactory(new PropertyValueFactory<>("dueDate"));
        dueDateColumn.setCellFactory(TableCellsUtil.getDetailedZonedDateTimeCell());
        dueDateColumn.setPrefWidth(150);

        var referenceColumn = new TableColumn<PaymentTransaction, String>("REFERENCE");
        referenceColumn.setCellValueFactory(new PropertyValueFactory<>("externalTransactionId"));
        referenceColumn.setPrefWidth(300);

        var typeColumn = new TableColumn<PaymentTransaction, PaymentType>("TYPE");
        typeColumn.setCellValueFactory(new PropertyValueFactory<>("paymentType"));
        typeColumn.setPrefWidth(150);

        var amountColumn = new TableColumn<PaymentTransaction, Double>("AMOUNT");
        amountColumn.setPrefWidth(75);
        amountColumn.setCellValueFactory(new PropertyValueFactory<>("paymentAmount"));
        amountColumn.setStyle("-fx-alignment: center-right;");
        // Each cell formats its amount and appends the currency taken from the row's own
        // transaction, since the cell value holds only the number.
        amountColumn.setCellFactory(column -> new TableCell<PaymentTransaction, Double>() {

            // Each cell gets its own formatter for the default locale, with exactly two decimals.
            // In an English locale, 1234.5 with currency EUR shows as "1,234.50 EUR", and 3 shows
            // as "3.00".
            final NumberFormat numberInstance = NumberFormat.getNumberInstance();

            {
                numberInstance.setMaximumFractionDigits(2);
                numberInstance.setMinimumFractionDigits(2);
            }

            @Override
            protected void updateItem(Double item, boolean empty) {
                super.updateItem(item, empty);
                // Reused cells must clear their text, or an empty row would keep the amount from
                // its previous item.
                if (empty || item == null) {
                    setText(null);
                    return;
                }

                // The space is kept even when the currency is blank, so 3 with no currency shows
                // as "3.00 " with a trailing space.
                var currency = " ";
                TableRow<PaymentTransaction> tableRow = getTableRow();
                if (tableRow != null) {
                    if (StringUtils.isNotBlank(tableRow.getItem().getCurrency())) {
                        currency = " " + tableRow.getItem().getCurrency();
                    }
                }

                setText(numberInstance.format(item) + currency);
            }
        });

        var statusColumn = new TableColumn<PaymentTransaction, Status>("STATUS");
        statusColumn.setCellValueFactory(new PropertyValueFactory<>("transactionStatus"));
        statusColumn.setCellFactory(TableCellsUtil.getStatusCell());
        statusColumn.setPrefWidth(150);

        // The on-screen column order is set here, with amount before type, not by the order in
        // which the columns are built.
        tableView.getColumns().setAll(
                dueDateColumn,
                referenceColumn,
                amountColumn,
                typeColumn,
                statusColumn
        );

        // The callback receives a list of transactions and opens only the first one. The key
        // string is passed to the shell unchanged.
        TableUtil.installRowDoubleClickCallback(tableView, (transactions) -> {
            if (!transactions.isEmpty()) {
                this.shell.showPropertiesInTable("Payment Transaction Details", "payment.transaction.details", transactions.getFirst());
            }
        });

        getNodes().setAll(tableView);

        // paymentMandate is declared lower down but is initialized before this constructor body
        // runs. The cast picks the InvalidationListener overload, and updateView reads the
        // property again, so each later change fires once more.
        paymentMandate.addListener((InvalidationListener) it -> updateView());
    }

    public CustomerSession getSession() {
        return session.get();
    }

    public ObjectProperty<CustomerSession> sessionProperty() {
        return session;
    }

    public void setSession(final CustomerSession session) {
        this.session.set(session);
    }

    private void updateView() {
        // The list is cleared before any load, so the previous mandate's rows disappear at once.
        // With a null mandate, or one of a class not tested below, the table stays empty.
        getTransactions().clear();
        PaymentMandate mandate = getPaymentMandate();
        if (mandate != null) {
            // Only one branch runs for a given mandate, chosen by its class. Each branch passes
            // that mandate's id to the matching transactions call.
            if (mandate instanceof DirectDebitMandate) {
                // The list is replaced only on success. If the load fails, the table stays empty.
                // Responses for a mandate that is no longer selected are ignored.
                shell.execute(ServiceInvocation.create("Loading direct debit transactions ...", () -> paymentServices.getDirectDebitTransactionsByMandate(((DirectDebitMandate)mandate).getId()).execute())
                        .onSuccess(transactions -> showTransactions(mandate, transactions)));
            }
            else if (mandate instanceof PaypalMandate) {
                shell.execute(ServiceInvocation.create("Loading paypal transactions ...", () -> paymentServices.getPaypalTransactionsByMandate(((PaypalMandate)mandate).getId()).execute())
                        .onSuccess(transactions -> showTransactions(mandate, transactions)));
            }
            else if (mandate instanceof BitcoinMandate) {
                shell.execute(ServiceInvocation.create("Loading bitcoin transactions ...", () -> paymentServices.getBitcoinTransactionsByMandate(((BitcoinMandate)mandate).getId()).execute())
                        .onSuccess(transactions -> showTransactions(mandate, transactions)));
            }
            else if (mandate instanceof CreditCardMandate) {
                shell.execute(ServiceInvocation.create("Loading credit card transactions ...", () -> paymentServices.getCreditCardTransactionsByMandate(((CreditCardMandate)mandate).getId()).execute())
                        .onSuccess(transactions -> showTransactions(mandate, transactions)));
            }
        }
    }

    /**
     * Shows the loaded transactions, unless another mandate has been selected in the meantime.
     */
    private void showTransactions(PaymentMandate mandate, List<PaymentTransaction> transactions) {
        // The check compares identity, so a different instance is treated as another selection
        // even if it describes the same mandate.
        if (getPaymentMandate() == mandate) {
            getTransactions().setAll(transactions);
        }
    }

    //region Properties
    public ObservableList<PaymentTransaction> getTransactions() {
        // Returns the list the property currently holds. updateView and showTransactions change
        // that list in place.
        return transactions.get();
    }

    public ListProperty<PaymentTransaction> transactionsProperty() {
        return transactions;
    }

    public void setTransactions(final ObservableList<PaymentTransaction> transactions) {
        this.transactions.set(transactions);
    }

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
    //endregion
}
