/*
 * Shows accounts in debt as a filterable, paged list and keeps the filter view's title in step
 * with the chosen grouping. initialize gives the shared accounts list to the filter view and binds
 * the list view to the filtered result. It then registers listeners on type, ageOfDebt and
 * amountOfDebt, and only after that fills the list through loadData. updateTitle rewrites the
 * title whenever one of those three properties changes, unless dynamicTitle is false. Each row is
 * an inner AccountInDebtItemView that reads the controller's current type, so changing type both
 * retitles the pane and redraws the rows.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.debt;

import com.dlsc.gemsfx.FilterView;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.debt.management.model.AccountInDebt;
import uk.co.pelmedor.crm.debt.management.model.AgeOfDebt;
import uk.co.pelmedor.crm.debt.management.model.AmountOfDebt;
import uk.co.pelmedor.crm.debt.management.model.DebtAction;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.util.AgeOfDebtUtil;
import uk.co.pelmedor.desktop.crmshell.util.AmountOfDebtUtil;
import uk.co.pelmedor.desktop.crmshell.util.DebtActionUtil;
import uk.co.pelmedor.desktop.shell.controls.ShellFilterView;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithFilterView;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

@Singleton
public class AccountsListController implements Initializable {

    @FXML
    private SectionPaneWithFilterView<AccountInDebt> sectionPaneWithFilterView;

    @FXML
    private AdvancedItemPagingListView<AccountInDebt> listView;

    /**
     * Source list handed to the filter view; loadData replaces its contents and the filter view
     * derives its filtered items from it.
     */
    private final ObservableList<AccountInDebt> accounts = FXCollections.observableArrayList();

    @Inject
    private AgeOfDebtUtil ageOfDebtUtil;

    @Inject
    private AmountOfDebtUtil amountOfDebtUtil;

    /**
     * When false, updateTitle returns at once, so the title set in initialize stays; an embedding
     * controller can switch it off.
     */
    private final BooleanProperty dynamicTitle = new SimpleBooleanProperty(this, "dynamicTitle", true);

    private final ObjectProperty<AgeOfDebt> ageOfDebt = new SimpleObjectProperty<>(this, "ageOfDebt");

    private final ObjectProperty<AmountOfDebt> amountOfDebt = new SimpleObjectProperty<>(this, "amountOfDebt");

    /**
     * Chooses which grouping the title describes; defaults to AGE_OF_DEBT, and a change also
     * triggers a list refresh.
     */
    private final ObjectProperty<Type> type = new SimpleObjectProperty<>(this, "type", Type.AGE_OF_DEBT);

    @Inject
    private DebtActionUtil debtActionUtil;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        ShellFilterView<AccountInDebt> filterView = sectionPaneWithFilterView.getFilterView();
        filterView.setTitle("Accounts in debt");

        filterView.setItems(accounts);
        // The subtitle count is recomputed each time the filtered items property is invalidated,
        // e.g. eight accounts with a blank query give "Showing 8 accounts".
        filterView.filteredItemsProperty().addListener((InvalidationListener) it ->
                filterView.setSubtitle("Showing " + filterView.getFilteredItems().size() + " accounts"));
        // A blank query keeps every account; otherwise an account stays when the text occurs,
        // ignoring case, in either the customer name or the customer id.
        filterView.setTextFilterProvider(text -> {
            return accountInDebt -> StringUtils.isBlank(text) ||
                    StringUtils.containsIgnoreCase(accountInDebt.getCustomerName(), text) ||
                    StringUtils.containsIgnoreCase(accountInDebt.getCustomerId(), text);
        });

        // Bound rather than set, so the list view always shows exactly the filtered items, and its
        // items cannot be set directly while the binding holds.
        listView.itemsProperty().bind(filterView.filteredItemsProperty());
        // Each row gets its own item view, which holds a weak listener on type.
        listView.setItemViewFactory(view -> new AccountInDebtItemView());

        FilterView.FilterGroup<AccountInDebt> group1 = new FilterView.FilterGroup("ACCOUNT NAME");
        FilterView.FilterGroup<AccountInDebt> group2 = new FilterView.FilterGroup("ACTION TAKEN");
        FilterView.FilterGroup<AccountInDebt> group3 = new FilterView.FilterGroup("DAYS OVERDUE");
        FilterView.FilterGroup<AccountInDebt> group4 = new FilterView.FilterGroup("AMOUNT OWED");

        // The four groups are installed in this order, replacing any groups already present.
        filterView.getFilterGroups().setAll(List.of(group1, group2, group3, group4));

        // One shared listener serves all three properties; nothing here calls updateTitle
        // directly, so the pane starts with the "Accounts in debt" title until one of them
        // changes.
        InvalidationListener updateTitleListener = it -> updateTitle();
        type.addListener(updateTitleListener);
        ageOfDebt.addListener(updateTitleListener);
        amountOfDebt.addListener(updateTitleListener);
        // Rows read the type when they refresh, so a type change forces the list to redraw them.
        type.addListener((InvalidationListener) it -> listView.refresh());

        // Loaded last so the listeners above are already in place when the accounts arrive.
        loadData();
    }

    /**
     * Builds the title as a fixed prefix plus a postfix taken from the selected age or amount, and
     * tags the filter view with a style class for the grouping.
     */
    private void updateTitle() {
        if (!isDynamicTitle()) {
            return;
        }

        switch (type.get()) {
            case AGE_OF_DEBT -> {
                ShellFilterView<AccountInDebt> filterView = sectionPaneWithFilterView.getFilterView();
                filterView.setTitle("Age of debt: ");
                // setAll drops any earlier grouping class, so switching type leaves only one of
                // "age" or "amount" on the filter view.
                filterView.getStyleClass().setAll("filter-view", "age");

                AgeOfDebt ageOfDebt = getAgeOfDebt();
                if (ageOfDebt != null) {
                    // The postfix text comes from the injected util, and the label gains a style
                    // class derived from the enum constant.
                    filterView.setTitlePostfix(ageOfDebtUtil.getListTitle(ageOfDebt));
                    filterView.getTitlePostfixLabel().getStyleClass().add(EnumUtil.convertToStyleClassName(ageOfDebt));
                } else {
                    // With no selection the postfix reads "All" and the label's style classes are
                    // reset to the base pair.
                    filterView.setTitlePostfix("All");
                    filterView.getTitlePostfixLabel().getStyleClass().setAll("label", "crm-label");
                }
            }
            case AMOUNT_OF_DEBT -> {
                ShellFilterView<AccountInDebt> filterView = sectionPaneWithFilterView.getFilterView();
                filterView.setTitle("Amount of debt: ");
                filterView.getStyleClass().setAll("filter-view", "amount");

                AmountOfDebt amountOfDebt = getAmountOfDebt();
                if (amountOfDebt != null) {
                    filterView.setTitlePostfix(amountOfDebtUtil.getListTitle(amountOfDebt));
                    filterView.getTitlePostfixLabel().getStyleClass().add(EnumUtil.convertToStyleClassName(amountOfDebt));
                } else {
                    filterView.setTitlePostfix("All");
                    filterView.getTitlePostfixLabel().getStyleClass().setAll("label", "crm-label");
                }
            }
        }
    }

    /**
     * Clears first so a repeat call does not duplicate entries, then adds eight fixed sample
     * accounts; each add is a list change that reaches the filter view.
     */
    private void loadData() {
        accounts.clear();
        accounts.add(createAccountInDebt("Greta Holloway", AgeOfDebt.OLD, AmountOfDebt.HIGH, DebtAction.FINAL_WARNING, 8, 560));
        accounts.add(createAccountInDebt("Marcus Feld", AgeOfDebt.YOUNG, AmountOfDebt.HIGH, DebtAction.INITIAL_COMMUNICATION, 200, 1200));
        accounts.add(createAccountInDebt("Oliver Brandt", AgeOfDebt.YOUNG, AmountOfDebt.LOW, DebtAction.INITIAL_COMMUNICATION, 10, 75));
        accounts.add(createAccountInDebt("Tessa Wren", AgeOfDebt.VERY_YOUNG, AmountOfDebt.HIGH, DebtAction.FOLLOW_UP_COMMUNICATION, 6, 20));
        accounts.add(createAccountInDebt("Lukas Varga", AgeOfDebt.MIDDLE, AmountOfDebt.VERY_LOW, DebtAction.FINAL_WARNING, 6, 31));
        accounts.add(createAccountInDebt("Nina Caldwell", AgeOfDebt.MIDDLE, AmountOfDebt.MIDDLE, DebtAction.FOLLOW_UP_COMMUNICATION, 200, 90));
        accounts.add(createAccountInDebt("Ruben Ashford", AgeOfDebt.OLD, AmountOfDebt.MIDDLE, DebtAction.INITIAL_COMMUNICATION, 20, 120));
        accounts.add(createAccountInDebt("Ivo Lindqvist Roth", AgeOfDebt.OLD, AmountOfDebt.MIDDLE, DebtAction.INITIAL_COMMUNICATION, 90, 670));
    }

    /**
     * Copies the arguments onto a new account: days become daysOverdue and amount becomes
     * amountOwed, while the age and amount enums are stored alongside them rather than derived
     * from those numbers.
     */
    private AccountInDebt createAccountInDebt(String name, AgeOfDebt ageOfDebt, AmountOfDebt amountOfDebt, DebtAction action, int days, int amount) {
        AccountInDebt account = new AccountInDebt(name);
        account.setAction(action);
        account.setDaysOverdue(days);
        account.setAmountOwed(amount);
        account.setAgeOfDebt(ageOfDebt);
        account.setAmountOfDebt(amountOfDebt);
        return account;
    }

    public boolean isDynamicTitle() {
        return dynamicTitle.get();
    }

    public BooleanProperty dynamicTitleProperty() {
        return dynamicTitle;
    }

    public void setDynamicTitle(boolean dynamicTitle) {
        this.dynamicTitle.set(dynamicTitle);
    }

    public AgeOfDebt getAgeOfDebt() {
        return ageOfDebt.get();
    }

    public ObjectProperty<AgeOfDebt> ageOfDebtProperty() {
        return ageOfDebt;
    }

    public void setAgeOfDebt(AgeOfDebt ageOfDebt) {
        this.ageOfDebt.set(ageOfDebt);
    }

    public AmountOfDebt getAmountOfDebt() {
        return amountOfDebt.get();
    }

    public ObjectProperty<AmountOfDebt> amountOfDebtProperty() {
        return amountOfDebt;
    }

    public void setAmountOfDebt(AmountOfDebt amountOfDebt) {
        this.amountOfDebt.set(amountOfDebt);
    }

    public Type getType() {
        return type.get();
    }

    public ObjectProperty<Type> typeProperty() {
        return type;
    }

    public void setType(Type type) {
        this.type.set(type);
    }

    /**
     * Selects which grouping updateTitle describes.
     */
    public enum Type {

        AGE_OF_DEBT,
        AMOUNT_OF_DEBT
    }

    /**
     * Row view for one account, laid out in three fixed columns; as an inner class it can read the
     * controller's type and injected utils.
     */
    class AccountInDebtItemView extends AdvancedItemView<AccountInDebt, Status> {

        private Label actionLabel;

        private Label actionDateLabel;

        private Label overdueLabel;

        private Label amountOwedLabel;

        /**
         * Held in a field so the weak wrapper below stays alive exactly as long as this row view
         * does.
         */
        private final InvalidationListener typeListener = it -> refresh();

        /**
         * Lets the singleton controller's type property reach row views without keeping them from
         * being garbage collected.
         */
        private final WeakInvalidationListener weakTypeListener = new WeakInvalidationListener(typeListener);

        public AccountInDebtItemView() {
            createColumns();

            // Redraw on each new item; a row without an item is left as it is.
            itemProperty().addListener(typeListener);
            // Registered weakly so discarded rows do not stay reachable from the controller; while
            // this row lives, a type change redraws it.
            AccountsListController.this.typeProperty().addListener(weakTypeListener);
        }

        /**
         * Fills the labels from the current item; without an item it returns early and leaves the
         * last text in place.
         */
        private void refresh() {
            AccountInDebt account = getItem();
            if (account == null) {
                return;
            }
            setTitle(account.getCustomerName());
            setSuperTitle(account.getCustomerId());

            // Every Type value takes the default branch, so rows render the same way whichever
            // grouping is selected.
            switch (AccountsListController.this.getType()) {
                default -> {
                    actionLabel.setText(debtActionUtil.getDisplayName(account.getAction()));
                    // The action date uses the shared medium date formatter.
                    actionDateLabel.setText(DateTimeFormatters.Date.MEDIUM_FORMATTER.format(account.getActionDate()));
                    overdueLabel.setText(account.getDaysOverdue() + " days overdue");
                    // Under 10 days the label keeps only its base classes; from 10 days on it also
                    // gets a class named after the account's age of debt, so 8 days stays plain
                    // while 200 days takes that class.
                    if (account.getDaysOverdue() < 10) {
                        overdueLabel.getStyleClass().setAll("label", "overdue-label");
                    } else {
                        overdueLabel.getStyleClass().setAll("label", "overdue-label", EnumUtil.convertToStyleClassName(account.getAgeOfDebt()));
                    }
                    // The amount is shown after a pound sign with no further formatting.
                    amountOwedLabel.setText("£" + account.getAmountOwed());
                }
            }
        }

        /**
         * Builds the labels once per row view; refresh afterwards only changes their text and
         * style classes.
         */
        protected void createColumns() {
            actionLabel = new Label();
            actionDateLabel = new Label();
            overdueLabel = new Label();
            amountOwedLabel = new Label();

            actionLabel.getStyleClass().add("action-label");
            actionDateLabel.getStyleClass().add("action-date-label");
            amountOwedLabel.getStyleClass().add("amount-owed-label");

            // The action and its date share the first column, combined by createColumnBox.
            Node actionColumn = createColumnBox(actionLabel, actionDateLabel);

            getGridPane().add(actionColumn, 0, 0);
            getGridPane().add(overdueLabel, 1, 0);
            getGridPane().add(amountOwedLabel, 2, 0);

            ColumnConstraints col1 = new ColumnConstraints();
            ColumnConstraints col2 = new ColumnConstraints();
            ColumnConstraints col3 = new ColumnConstraints();

            // Min, pref and max are equal, so the columns stay 300, 200 and 200 pixels wide
            // whatever the row width; the third is right-aligned for the amount.
            col1.setMinWidth(300);
            col1.setPrefWidth(300);
            col1.setMaxWidth(300);

            col2.setMinWidth(200);
            col2.setPrefWidth(200);
            col2.setMaxWidth(200);

            col3.setMinWidth(200);
            col3.setPrefWidth(200);
            col3.setMaxWidth(200);
            col3.setHalignment(HPos.RIGHT);

            getGridPane().getColumnConstraints().setAll(col1, col2, col3);
        }
    }
}
