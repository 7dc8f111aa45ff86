/*
 * Drives a debt breakdown screen with two tabbed grids, one by age of debt and one by amount of
 * debt, which share a single circular chart. initialize wires the toggle groups, the selection
 * properties and tab switching. It then loads fixed per-category customer counts and debts, builds
 * one grid row per enum constant and one chart item per graded category, and shows the age items
 * in the chart. Selecting a row sets selectedAgeOfDebt or selectedAmountOfDebt, which marks the
 * matching chart item and, through bindings, updates the nested accounts list. Switching tabs
 * swaps the chart items and restores that tab's last selection.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.debt;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.debt.management.model.AgeOfDebt;
import uk.co.pelmedor.crm.debt.management.model.AmountOfDebt;
import uk.co.pelmedor.desktop.crmshell.util.AgeOfDebtUtil;
import uk.co.pelmedor.desktop.crmshell.util.AmountOfDebtUtil;
import uk.co.pelmedor.desktop.crmshell.view.charts.CircularChart;
import uk.co.pelmedor.desktop.shell.controls.Tab;
import uk.co.pelmedor.desktop.shell.controls.TabPane;

@Singleton
public class AccountsDebtController implements Initializable {

    @FXML
    private Tab ageTab;
    @FXML
    private TabPane tabPane;
    @FXML
    private GridPane ageOfDebtPane;
    @FXML
    private GridPane amountOfDebtPane;
    @FXML
    private CircularChart circularChart;
    @FXML
    private AccountsListController accountsListController;

    /**
     * Chart items for each tab, kept in creation order. The tab listener copies one of these lists
     * into the chart with setAll.
     */
    private final ObservableList<CircularChart.Item> ageOfDebtItems = FXCollections.observableArrayList();
    private final ObservableList<CircularChart.Item> amountOfDebtItems = FXCollections.observableArrayList();

    private final ToggleGroup ageOfDebtToggleGroup = new ToggleGroup();
    private final ToggleGroup amountOfDebtToggleGroup = new ToggleGroup();

    /**
     * Customer count and debt for each category, filled by loadData. Both row building and chart
     * item creation read from these maps, so each entry must exist before either of them runs.
     */
    private final Map<AgeOfDebt, Debt> ageOfDebtMap = new HashMap<>();
    private final Map<AmountOfDebt, Debt> amountOfDebtMap = new HashMap<>();
    /**
     * Maps a category to its chart item, so a selected category can be turned into the chart's
     * selected item. ALL never gets an entry here.
     */
    private final Map<AgeOfDebt, CircularChart.Item> ageOfDebtItemMap = new HashMap<>();
    private final Map<AmountOfDebt, CircularChart.Item> amountOfDebtItemMap = new HashMap<>();

    /**
     * Selection is kept separately for each tab, so each tab remembers its choice while the other
     * tab is shown. Both values are null until a row of that tab is first selected.
     */
    private final ObjectProperty<AgeOfDebt> selectedAgeOfDebt = new SimpleObjectProperty<>(this, "selectedAgeOfDebt");
    private final ObjectProperty<AmountOfDebt> selectedAmountOfDebt = new SimpleObjectProperty<>(this, "selectedAmountOfDebt");

    /**
     * These helpers are field-injected and used by createRow to build each row's title and
     * subtitle.
     */
    @Inject private AgeOfDebtUtil ageOfDebtUtil;
    @Inject private AmountOfDebtUtil amountOfDebtUtil;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // keep one toggle selected at all times
        ageOfDebtToggleGroup.selectedToggleProperty().addListener((obs, oldToggle, newToggle) -> {
            // Clicking the already selected toggle would leave the group with nothing selected, so
            // the old toggle is selected again to keep one row chosen. With no earlier selection
            // oldToggle is null and nothing is forced.
            if (newToggle == null && oldToggle != null) {
                ageOfDebtToggleGroup.selectToggle(oldToggle);
            }
        });

        amountOfDebtToggleGroup.selectedToggleProperty().addListener((obs, oldToggle, newToggle) -> {
            if (newToggle == null && oldToggle != null) {
                amountOfDebtToggleGroup.selectToggle(oldToggle);
            }
        });

        // An invalidation listener fires again only after the value has been read, and the get()
        // calls here do that read. A category with no chart item, such as ALL, makes the map
        // return null, which clears the chart selection.
        selectedAgeOfDebt.addListener((InvalidationListener) it -> {
            if (selectedAgeOfDebt.get() != null) {
                circularChart.setSelectedItem(ageOfDebtItemMap.get(selectedAgeOfDebt.get()));
            } else {
                circularChart.setSelectedItem(null);
            }
        });
        // Same as the age listener, but looks the item up in the amount map.
        selectedAmountOfDebt.addListener((InvalidationListener) it -> {
            if (selectedAmountOfDebt.get() != null) {
                circularChart.setSelectedItem(amountOfDebtItemMap.get(selectedAmountOfDebt.get()));
            } else {
                circularChart.setSelectedItem(null);
            }
        });

        tabPane.selectedTabProperty().addListener((InvalidationListener) it -> {
            // On each tab change all chart items are replaced and that tab's remembered selection
            // is reapplied. HashMap.get(null) returns null, so if nothing has been chosen yet the
            // chart selection is cleared. The accounts list is also switched to the matching type.
            if (tabPane.getSelectedTab().equals(ageTab)) {
                AgeOfDebt selectedAgeOfDebt = this.selectedAgeOfDebt.get();
                circularChart.getItems().setAll(ageOfDebtItems);
                circularChart.setSelectedItem(ageOfDebtItemMap.get(selectedAgeOfDebt));
                accountsListController.setType(AccountsListController.Type.AGE_OF_DEBT);
            } else {
                AmountOfDebt selectedAmountOfDebt = this.selectedAmountOfDebt.get();
                circularChart.getItems().setAll(amountOfDebtItems);
                circularChart.setSelectedItem(amountOfDebtItemMap.get(selectedAmountOfDebt));
                accountsListController.setType(AccountsListController.Type.AMOUNT_OF_DEBT);
            }
        });

        // Binding makes the accounts list follow each selection, and while bound those two
        // properties cannot be set directly.
        accountsListController.ageOfDebtProperty().bind(selectedAgeOfDebt);
        accountsListController.amountOfDebtProperty().bind(selectedAmountOfDebt);

        ColumnConstraints col1 = new ColumnConstraints();
        ColumnConstraints col2 = new ColumnConstraints();
        ColumnConstraints col3 = new ColumnConstraints();

        // Double.NEGATIVE_INFINITY is the value of Region.USE_PREF_SIZE, so each column's minimum
        // width equals its preferred width. The same three constraint objects are shared by both
        // grids.
        col1.setMinWidth(Double.NEGATIVE_INFINITY);
        col2.setMinWidth(Double.NEGATIVE_INFINITY);
        col3.setMinWidth(Double.NEGATIVE_INFINITY);

        ageOfDebtPane.getColumnConstraints().setAll(col1, col2, col3);
        amountOfDebtPane.getColumnConstraints().setAll(col1, col2, col3);

        // The order of these calls matters. The row builders read customer counts from the maps
        // that loadData fills, and updateChart needs the items that loadData creates.
        loadData();

        updateAgeOfDebtPane();
        updateAmountOfDebtPane();
        updateChart();
    }

    private void loadData() {
        // The ALL entries feed only the chart's centre text. No chart item is created for ALL,
        // because the colour switches would reject it.
        ageOfDebtMap.put(AgeOfDebt.ALL, new Debt(173, 3250.60));

        ageOfDebtMap.put(AgeOfDebt.VERY_OLD, new Debt(3, 200));
        ageOfDebtMap.put(AgeOfDebt.OLD, new Debt(15, 500));
        ageOfDebtMap.put(AgeOfDebt.MIDDLE, new Debt(23, 400));
        ageOfDebtMap.put(AgeOfDebt.YOUNG, new Debt(30, 1250));
        ageOfDebtMap.put(AgeOfDebt.VERY_YOUNG, new Debt(100, 1000));

        amountOfDebtMap.put(AmountOfDebt.ALL, new Debt(173, 3250.60));

        amountOfDebtMap.put(AmountOfDebt.VERY_HIGH, new Debt(3, 200));
        amountOfDebtMap.put(AmountOfDebt.HIGH, new Debt(15, 500));
        amountOfDebtMap.put(AmountOfDebt.MIDDLE, new Debt(23, 400));
        amountOfDebtMap.put(AmountOfDebt.LOW, new Debt(30, 1250));
        amountOfDebtMap.put(AmountOfDebt.VERY_LOW, new Debt(100, 1000));

        // These values use plain string concatenation, not AMOUNT_FORMATTER, so 173 shows as "173"
        // and 3250.60 as "£3250.6".
        circularChart.setValue1(Integer.toString(ageOfDebtMap.get(AgeOfDebt.ALL).getCustomerCount()));
        circularChart.setValue2("£" + ageOfDebtMap.get(AgeOfDebt.ALL).getDebt());

        // The lists are cleared first so a repeated call does not duplicate items. The item maps
        // need no clearing, because put overwrites their entries.
        ageOfDebtItems.clear();
        amountOfDebtItems.clear();

        // The order of these calls sets the order of the items in each chart list.
        createItem(AgeOfDebt.VERY_OLD);
        createItem(AgeOfDebt.OLD);
        createItem(AgeOfDebt.MIDDLE);
        createItem(AgeOfDebt.YOUNG);
        createItem(AgeOfDebt.VERY_YOUNG);

        createItem(AmountOfDebt.VERY_HIGH);
        createItem(AmountOfDebt.HIGH);
        createItem(AmountOfDebt.MIDDLE);
        createItem(AmountOfDebt.LOW);
        createItem(AmountOfDebt.VERY_LOW);
    }

    private void createItem(AgeOfDebt age) {
        Debt debt = ageOfDebtMap.get(age);
        // The item text is the debt with a pound sign in front, so 1250.0 becomes "£1250.0"; the
        // customer count and the category colour are passed with it. A missing map entry makes
        // getDebt throw NullPointerException.
        CircularChart.Item item = new CircularChart.Item("£" + debt.getDebt(), debt.getCustomerCount(), getAgeColor(age));
        ageOfDebtItems.add(item);
        ageOfDebtItemMap.put(age, item);
    }

    private void createItem(AmountOfDebt amount) {
        Debt debt = amountOfDebtMap.get(amount);
        CircularChart.Item item = new CircularChart.Item("£" + debt.getDebt(), debt.getCustomerCount(), getDebtColor(amount));
        amountOfDebtItems.add(item);
        amountOfDebtItemMap.put(amount, item);
    }

    /**
     * Only the five graded categories have colours. ALL, or any other constant, reaches default
     * and throws IllegalArgumentException.
     */
    private Color getAgeColor(AgeOfDebt age) {
        Color color;
        switch (age) {
            case VERY_OLD:
                color = Color.web("#E94B35");
                break;
            case OLD:
                color = Color.web("#F67F1A");
                break;
            case MIDDLE:
                color = Color.web("#FFBE00");
                break;
            case YOUNG:
                color = Color.web("#FFB439");
                break;
            case VERY_YOUNG:
                color = Color.web("#FFC76A");
                break;
            default:
                throw new IllegalArgumentException("unsupported age: " + age);
        }
        return color;
    }

    /**
     * Same rule as getAgeColor: any constant not listed here, ALL included, throws.
     */
    private Color getDebtColor(AmountOfDebt amount) {
        Color color;
        switch (amount) {
            case VERY_HIGH:
                color = Color.web("#1d395a");
                break;
            case HIGH:
                color = Color.web("#2c5687");
                break;
            case MIDDLE:
                color = Color.web("#4a90e2");
                break;
            case LOW:
                color = Color.web("#7fb1ea");
                break;
            case VERY_LOW:
                color = Color.web("#a4c7f0");
                break;
            default:
                throw new IllegalArgumentException("unsupported debt amount: " + amount);
        }
        return color;
    }

    /**
     * This is the action behind a row's VIEW label, and it only writes the category to standard
     * output.
     */
    private void showAccounts(AgeOfDebt age) {
        System.out.println("show accounts: " + age);
    }

    private void showAccounts(AmountOfDebt amount) {
        System.out.println("show accounts: " + amount);
    }

    /**
     * Children and toggles are cleared first so the grid can be rebuilt without leftover rows or
     * toggle buttons.
     */
    private void updateAgeOfDebtPane() {
        ageOfDebtPane.getChildren().clear();
        ageOfDebtToggleGroup.getToggles().clear();

        // Each category takes three grid rows: title and count in row r, subtitle and count label
        // in r+1, and a separator in r+2. The third constant in values() order starts at row 6,
        // with its separator at row 8, and VERY_YOUNG gets no separator.
        int row = 0;
        for (AgeOfDebt age : AgeOfDebt.values()) {
            // Every constant in values() gets a row, so each one needs an ageOfDebtMap entry, or
            // the count lookup in createRow throws.
            createRow(age, ageOfDebtPane, row, () -> showAccounts(age));
            if (!age.equals(AgeOfDebt.VERY_YOUNG)) {
                createSeparator(ageOfDebtPane, row + 2);
            }
            row = row + 3;
        }
    }

    private void updateAmountOfDebtPane() {
        amountOfDebtPane.getChildren().clear();
        amountOfDebtToggleGroup.getToggles().clear();

        int row = 0;
        for (AmountOfDebt amount : AmountOfDebt.values()) {
            createRow(amount, amountOfDebtPane, row, () -> showAccounts(amount));
            if (!amount.equals(AmountOfDebt.VERY_LOW)) {
                createSeparator(amountOfDebtPane, row + 2);
            }
            row = row + 3;
        }
    }

    /**
     * The chart starts with the age items, and the tab listener swaps them only when the selected
     * tab changes.
     */
    private void updateChart() {
        circularChart.getItems().setAll(ageOfDebtItems);
    }

    private void createSeparator(GridPane gridPane, int row) {
        Separator separator = new Separator(Orientation.HORIZONTAL);
        gridPane.add(separator, 0, row);
        // Integer.MAX_VALUE equals GridPane.REMAINING, so the separator spans every column.
        GridPane.setColumnSpan(separator, Integer.MAX_VALUE);
    }

    private void createRow(AgeOfDebt age, GridPane gridPane, int row, Runnable runnable) {
        ToggleButton background = new ToggleButton();
        // Only selection is reported here. Deselection is ignored, because the group listener in
        // initialize restores the previous toggle when a click would leave none selected, and
        // selecting another row sets the new value itself.
        background.selectedProperty().addListener((InvalidationListener) it -> {
            if (background.isSelected()) {
                selectedAgeOfDebt.set(age);
            }
        });

        ageOfDebtToggleGroup.getToggles().add(background);

        String colorStyle = EnumUtil.convertToStyleClassName(age);
        int customerCount = ageOfDebtMap.get(age).getCustomerCount();

        String start = ageOfDebtUtil.getStart(age);
        String end = ageOfDebtUtil.getEnd(age);
        String title;

        // A null end gives a title made of start alone; otherwise the title joins the parts, so
        // "A" and "B" become "A to B".
        if (end == null) {
            title = start;
        } else {
            title = start + " to " + end;
        }

        createRow(gridPane, background, colorStyle, customerCount, row, title,
                ageOfDebtUtil.getSubtitle(age), runnable);
    }

    private void createRow(AmountOfDebt amount, GridPane gridPane, int row, Runnable runnable) {
        ToggleButton background = new ToggleButton();
        // As in the age variant, only selection updates the property.
        background.selectedProperty().addListener((InvalidationListener) it -> {
            if (background.isSelected()) {
                selectedAmountOfDebt.set(amount);
            }
        });

        amountOfDebtToggleGroup.getToggles().add(background);

        String colorStyle = EnumUtil.convertToStyleClassName(amount);
        int customerCount = amountOfDebtMap.get(amount).getCustomerCount();

        String start = amountOfDebtUtil.getStart(amount);
        String end = amountOfDebtUtil.getEnd(amount);
        String title;

        // Same title rule as the age variant.
        if (end == null) {
            title = start;
        } else {
            title = start + " to " + end;
        }

        createRow(gridPane, background, colorStyle, customerCount, row, title,
                amountOfDebtUtil.getSubtitle(amount), runnable);
    }

    private void createRow(GridPane gridPane, ToggleButton background, String colorStyle, int customerCount,
                               int row, String title, String subtitle, Runnable runnable) {
        background.getStyleClass().add("background");
        // Rows advance in steps of three, so row % 6 alternates the style: row 0 is even, 3 is
        // odd, 6 is even and 9 is odd.
        if (row % 6 == 0) {
            background.getStyleClass().add("even");
        }
        else {
            background.getStyleClass().add("odd");
        }

        background.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        // The toggle button spans three columns and two rows as the clickable backdrop of the row.
        // Nodes added to the grid after it are drawn above it.
        gridPane.add(background, 0, row, 3, 2);

        Region selectionMarker = new Region();
        selectionMarker.setMouseTransparent(true);
        selectionMarker.getStyleClass().addAll("selection-marker", colorStyle);
        selectionMarker.setMaxHeight(Double.MAX_VALUE);
        selectionMarker.visibleProperty().bind(background.selectedProperty());
        // The marker spans three rows, so it also covers the separator row, and it is visible only
        // while its toggle is selected. Being mouse-transparent, it lets clicks reach the toggle
        // underneath.
        gridPane.add(selectionMarker, 0, row, 1, 3);

        Label titleLabel = new Label();
        Label subtitleLabel = new Label();
        Label customerCountLabel = new Label();
        Label customerLabel = new Label();
        Label viewLabel = new Label();

        titleLabel.getStyleClass().addAll("title-label", colorStyle);
        subtitleLabel.getStyleClass().add("subtitle-label");
        customerCountLabel.getStyleClass().add("customer-count-label");
        customerLabel.getStyleClass().add("customer-label");
        viewLabel.getStyleClass().add("view-label");

        // Clicks on these labels pass through to the toggle button below, so clicking them selects
        // the row. viewLabel stays clickable and runs the row's action instead.
        titleLabel.setMouseTransparent(true);
        subtitleLabel.setMouseTransparent(true);
        customerCountLabel.setMouseTransparent(true);
        customerLabel.setMouseTransparent(true);

        viewLabel.setOnMouseClicked(evt -> runnable.run());

        titleLabel.setText(title);
        subtitleLabel.setText(subtitle);
        // Only counts above one use the plural, so both 1 and 0 show "CUSTOMER".
        if (customerCount > 1) {
            customerLabel.setText("CUSTOMERS");
        }
        else {
            customerLabel.setText("CUSTOMER");
        }
        customerCountLabel.setText(Integer.toString(customerCount));
        viewLabel.setText("VIEW");

        gridPane.add(titleLabel, 0, row);
        gridPane.add(subtitleLabel, 0, row + 1);
        gridPane.add(customerCountLabel, 1, row);
        gridPane.add(customerLabel, 1, row + 1);
        gridPane.add(viewLabel, 2, row);

        // Insets are given as top, right, bottom, left. The 20px top margin on the first line and
        // the 20px bottom margin on the second pad the two-line content inside the backdrop.
        GridPane.setMargin(titleLabel, new Insets(20, 0, 0, 30));
        GridPane.setMargin(subtitleLabel, new Insets(0, 0, 20, 30));
        GridPane.setMargin(customerCountLabel, new Insets(20, 0, 0, 0));
        GridPane.setMargin(customerLabel, new Insets(0, 0, 20, 0));
        GridPane.setMargin(viewLabel, new Insets(0, 60, 0, 20));

        GridPane.setHgrow(titleLabel, Priority.ALWAYS);
        GridPane.setHgrow(subtitleLabel, Priority.ALWAYS);
        GridPane.setHgrow(customerCountLabel, Priority.ALWAYS);
        GridPane.setHgrow(customerLabel, Priority.ALWAYS);
        GridPane.setHgrow(viewLabel,  Priority.ALWAYS);

        // viewLabel spans both content rows of its row group in the third column.
        GridPane.setRowSpan(viewLabel, 2);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------------------------------------------------
    class Debt {
        /**
         * Immutable pair of one category's customer count and its total debt.
         */
        private final int customerCount;
        private final double debt;

        public Debt(int customerCount, double debt) {
            this.customerCount = customerCount;
            this.debt = debt;
        }

        public int getCustomerCount() {
            return customerCount;
        }

        public double getDebt() {
            return debt;
        }
    }
}
