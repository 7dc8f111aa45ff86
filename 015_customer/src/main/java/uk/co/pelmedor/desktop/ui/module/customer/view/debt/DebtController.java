/*
 * Turns a list of Debt objects into a vertical stack of collapsible cards inside the FXML
 * container debtContainer. loadData fills the observable debts list with three fixed Debt objects.
 * The listener registered in initialize reacts to that change by calling updateView, which clears
 * the container and rebuilds one card per debt. Each card holds a title row with the amount and an
 * expand/collapse toggle, a line naming the payment failure with its time and date, and a
 * DebtTableView of the debt's items that is shown only while the toggle is selected.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.debt;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.debt.management.model.Debt;
import uk.co.pelmedor.crm.debt.management.model.DebtAction;
import uk.co.pelmedor.crm.debt.management.model.DebtItem;
import uk.co.pelmedor.crm.debt.management.model.PaymentFailure;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.RoundedStackPane;
import uk.co.pelmedor.desktop.crmshell.util.PaymentFailureUtil;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.ui.module.customer.view.AbstractCustomerSessionController;

@Singleton
public class DebtController extends AbstractCustomerSessionController {

    @FXML
    private VBox debtContainer;

    @Inject
    private PaymentFailureUtil paymentFailureUtil;

    /**
     * The cards are built only from this list. Every change to it, including a single setAll,
     * rebuilds the whole container, so cards are never patched one by one.
     */
    private final ObservableList<Debt> debts = FXCollections.observableArrayList();

    /**
     * The listener must be in place before loadData fills the list; a setAll made before this runs
     * would not trigger updateView, and the container would stay empty.
     */
    public void initialize(URL location, ResourceBundle resources) {
        debts.addListener((Observable it) -> {
            updateView();
        });
    }

    /**
     * With the data from loadData, each debt's first item has balance 0.0, so the toggle rule
     * below expands only the card at index 0 and the other two cards start collapsed.
     */
    private void updateView() {
        // Clearing first keeps a rebuild from appending a second copy of every card.
        debtContainer.getChildren().clear();

        debts.forEach(debt -> {
            VBox container = new VBox(10.0);

            Label debtTitle = new Label();
            debtTitle.getStyleClass().add("debt-title");
            debtTitle.setText("£" + debt.getAmount());
            debtTitle.setMaxWidth(Double.MAX_VALUE);

            Text failureText = new Text(paymentFailureUtil.getDisplayName(debt.getPaymentFailure()));
            Text atText = new Text(" at ");
            // The value from getTime is split with toLocalTime and toLocalDate, so the time and
            // the date each get their own formatter and their own bold Text.
            Text timeText = new Text(DateTimeFormatters.Time.MEDIUM_FORMATTER.format(debt.getTime().toLocalTime()));
            Text onText = new Text(" on ");
            Text dateText = new Text(DateTimeFormatters.Date.MEDIUM_FORMATTER.format(debt.getTime().toLocalDate()));

            failureText.getStyleClass().add("text");
            atText.getStyleClass().add("text");
            timeText.getStyleClass().addAll("text", "bold");
            onText.getStyleClass().add("text");
            dateText.getStyleClass().addAll("text", "bold");

            TextFlow textFlow = new TextFlow(failureText, atText, timeText, onText, dateText);
            textFlow.getStyleClass().add("status-text");

            // Each card gets its own table, and the table's preferred height follows its item
            // count.
            DebtTableView tableView = new DebtTableView();
            tableView.getItems().setAll(debt.getItems());

            RoundedStackPane tableViewPane = new RoundedStackPane(tableView);

            FontIcon collapseIcon = new FontIcon("mdi-minus");
            FontIcon expandIcon = new FontIcon("mdi-plus");

            ToggleButton toggle = new ToggleButton();
            toggle.setGraphic(collapseIcon);

            toggle.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            toggle.getStyleClass().add("toggle");

            // Binding managed as well as visible makes a collapsed table take no space, so the
            // card shrinks to its title box and leaves no gap.
            tableViewPane.visibleProperty().bind(toggle.selectedProperty());
            tableViewPane.managedProperty().bind(toggle.selectedProperty());
            toggle.selectedProperty().addListener((InvalidationListener) it -> {
                updateToggleIcon(collapseIcon, expandIcon, toggle);
            });

            // This sets the icon for the initial unselected state. The listener above fires only
            // on a change, so when the setSelected call below leaves the toggle false, this call
            // is what shows the plus icon.
            updateToggleIcon(collapseIcon, expandIcon, toggle);

            // expanded when the first item still has a balance, and always for the first debt
            toggle.setSelected(!debt.getItems().isEmpty() && debt.getItems().getFirst().getBalance() != 0.0 || debts.indexOf(debt) <= 0);

            // Letting the title grow, with its max width unbounded, pushes the toggle to the right
            // edge of the row.
            HBox.setHgrow(debtTitle, Priority.ALWAYS);
            HBox titleToggleBox = new HBox(debtTitle, toggle);
            titleToggleBox.setAlignment(Pos.CENTER_LEFT);

            VBox titleBox = new VBox(titleToggleBox, textFlow);
            titleBox.getStyleClass().add("title-box");

            // A primary-button click anywhere on the title box flips the toggle, just as clicking
            // the toggle itself would; other buttons change nothing.
            titleBox.setOnMouseClicked(event -> {
                if (event.getButton() == MouseButton.PRIMARY) {
                    toggle.setSelected(!toggle.isSelected());
                }

                // The click is consumed for every button, so it does not travel on to parent
                // nodes.
                event.consume();
            });

            container.getChildren().addAll(titleBox, tableViewPane);
            container.getStyleClass().add("debt-container");

            // The 20 pixel bottom margin spaces consecutive cards apart within debtContainer.
            VBox.setMargin(container, new Insets(0.0, 0.0, 20.0, 0.0));

            debtContainer.getChildren().add(container);
        });
    }

    private void updateToggleIcon(FontIcon collapseIcon, FontIcon expandIcon, ToggleButton toggle) {
        if (toggle.isSelected()) {
            toggle.setGraphic(collapseIcon);
        } else {
            toggle.setGraphic(expandIcon);
        }
    }

    /**
     * The customer passed in is not read. Three debts with amounts 64.5, 22.25 and 17.0 are built,
     * and setAll replaces any earlier debts and triggers a single rebuild. Each debt gets a fresh
     * list from createDebtItems, so no item list is shared between tables.
     */
    @Override
    protected void loadData(CustomerLite modelObject) {
        Debt debt1 = new Debt();
        debt1.setAmount(64.5);
        debt1.setPaymentFailure(PaymentFailure.DIRECT_DEBIT_PAYMENT_FAILED);
        debt1.setItems(createDebtItems());

        Debt debt2 = new Debt();
        debt2.setAmount(22.25);
        debt2.setPaymentFailure(PaymentFailure.DIRECT_DEBIT_PAYMENT_FAILED);
        debt2.setItems(createDebtItems());

        Debt debt3 = new Debt();
        debt3.setAmount(17.0);
        debt3.setPaymentFailure(PaymentFailure.DIRECT_DEBIT_PAYMENT_FAILED);
        debt3.setItems(createDebtItems());

        debts.setAll(debt1, debt2, debt3);
    }

    /**
     * Builds nine items dated from one week ahead back to seven weeks ago, newest first.
     * DebtTableView relies on this row order, because it compares each row with its neighbours for
     * deltas and timeline colours. The first entry's balance of 0.0 is what keeps the later cards
     * collapsed.
     */
    private List<DebtItem> createDebtItems() {
        List<DebtItem> entries = new ArrayList<>();

        entries.add(createDebtItem(LocalDate.now().plusWeeks(1), 0, 0.0, "Accumulated debt based on usage", DebtAction.PAYMENT_TAKEN_BY_PHONE, "Alex Carter"));
        entries.add(createDebtItem(LocalDate.now(), 410, 334.50, "Accumulated debt based on usage", DebtAction.FINAL_WARNING, "Jordan Reed"));
        entries.add(createDebtItem(LocalDate.now().minusWeeks(1), 270, 334.50, "Admin charge", DebtAction.DEBT_PRODUCT_ADDED, "System"));
        entries.add(createDebtItem(LocalDate.now().minusWeeks(2), 58, 234.50, "Accumulated debt based on usage", DebtAction.NONE, null));
        entries.add(createDebtItem(LocalDate.now().minusWeeks(3), 50, 299.00, "Accumulated debt based on usage", DebtAction.NONE, null));
        entries.add(createDebtItem(LocalDate.now().minusWeeks(4), 19, 150.00, "Accumulated debt based on usage", DebtAction.FOLLOW_UP_COMMUNICATION, "Alex Carter"));
        entries.add(createDebtItem(LocalDate.now().minusWeeks(5), 12, 90.00, "Accumulated debt based on usage", DebtAction.FOLLOW_UP_COMMUNICATION, "Sam Taylor"));
        entries.add(createDebtItem(LocalDate.now().minusWeeks(6), 5, 90.00, "Accumulated debt based on usage", DebtAction.FOLLOW_UP_COMMUNICATION, "Sam Taylor"));
        entries.add(createDebtItem(LocalDate.now().minusWeeks(7), 1, 90.00, "Accumulated debt based on usage", DebtAction.INITIAL_COMMUNICATION, "Morgan Hale"));

        return entries;
    }

    /**
     * Copies each argument into a new DebtItem. actionUser may be null, and ActionCell shows a
     * null user as a dash.
     */
    private DebtItem createDebtItem(LocalDate date, int daysOverdue, double balance, String status, DebtAction action, String actionUser) {
        DebtItem item = new DebtItem();
        item.setBalance(balance);
        item.setDate(date);
        item.setDaysOverdue(daysOverdue);
        item.setDebtAction(action);
        item.setDebtActionUser(actionUser);
        item.setStatus(status);

        return item;
    }

}
