/*
 * Builds a panel with two columns: recently searched patterns and recently opened records, each
 * list bound to a property of CustomerManagementModule. Clicking a search entry sets it as the
 * module's search pattern, and clicking an opened entry passes it to module.showRecent. Each
 * column's CLEAR button empties the module's list, and a column is hidden and drops out of layout
 * while its list is empty. ListView reuses cells, so every updateItem resets all labels, icons and
 * badges for either a new item or an empty row.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.search;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.user.management.service.model.CustomerStatus;
import uk.co.pelmedor.desktop.crmshell.SimpleStatusLabel;
import uk.co.pelmedor.desktop.crmshell.util.BasicQuerySearchResultsUtil;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class RecentSearchesView extends HBox {
    private final CustomerManagementModule module;

    public RecentSearchesView(CustomerManagementModule module) {
        this.module = module;
        getStyleClass().add("recent-activity-view");
        setAlignment(Pos.TOP_RIGHT);

        Button clearRecentlyOpenedButton = new Button("CLEAR");
        clearRecentlyOpenedButton.getStyleClass().add("small-button");
        // The clear goes to the module's list rather than the ListView, because the view's items
        // property is bound and only mirrors the module.
        clearRecentlyOpenedButton.setOnAction(evt -> module.getOpenedRecently().clear());
        ListView<CustomerManagementModule.OpenedRecently> openedRecentlyListView = new ListView();
        // Binding the items property makes the ListView show whichever list the module's property
        // holds, including a list put there later.
        openedRecentlyListView.itemsProperty().bind(module.openedRecentlyProperty());
        openedRecentlyListView.setCellFactory(view -> new OpenedRecentlyListCell());
        VBox.setVgrow(openedRecentlyListView, Priority.ALWAYS);
        Label recentlyViewedLabel = new Label("Recently Viewed");
        recentlyViewedLabel.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(recentlyViewedLabel, Priority.ALWAYS);
        HBox leftHeader = new HBox(recentlyViewedLabel, clearRecentlyOpenedButton);
        leftHeader.getStyleClass().add("header");
        VBox leftColumn = new VBox(leftHeader, openedRecentlyListView);
        leftColumn.getStyleClass().add("left-column");
        HBox.setHgrow(leftColumn, Priority.ALWAYS);

        Button clearRecentlySearchedButton = new Button("CLEAR");
        clearRecentlySearchedButton.getStyleClass().add("small-button");
        clearRecentlySearchedButton.setOnAction(evt -> module.getSearchedRecently().clear());
        ListView<String> searchedRecentlyListView = new ListView();
        searchedRecentlyListView.itemsProperty().bind(module.searchedRecentlyProperty());
        searchedRecentlyListView.setCellFactory(view -> new ListCell<String>() {
            private final Label label = new Label();
            private final FontIcon removeIcon = new FontIcon(CrmIcon.TRASHCAN);

            {
                getStyleClass().add("recent-search-list-cell");
                // Empty rows have a null item, so clicks below the last entry do nothing.
                setOnMouseClicked(evt -> {
                    if (getItem() != null) {
                        // reset first so that picking the current pattern again still triggers a search
                        module.setSearchPattern("");
                        module.setSearchPattern(getItem());
                    }
                });
                // Consuming the event stops the click from bubbling up to the cell's own handler,
                // which would otherwise run a search for the entry just removed.
                removeIcon.setOnMouseClicked(evt -> {
                    module.getSearchedRecently().remove(getItem()); evt.consume();});
                HBox.setHgrow(label, Priority.ALWAYS);
                label.setMaxWidth(Double.MAX_VALUE);
                HBox hBox = new HBox(label, removeIcon);
                hBox.getStyleClass().add("hbox");
                setGraphic(hBox);
            }

            @Override
            protected void updateItem(String s, boolean empty) {
                super.updateItem(s, empty);
                if (!empty) {
                    label.setText(s);
                    removeIcon.setVisible(true);
                } else {
                    label.setText("");
                    removeIcon.setVisible(false);
                }
            }
        });
        VBox.setVgrow(searchedRecentlyListView, Priority.ALWAYS);
        Label recentlySearchedLabel = new Label("Recently Searched");
        recentlySearchedLabel.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(recentlySearchedLabel, Priority.ALWAYS);
        HBox rightHeader = new HBox(recentlySearchedLabel, clearRecentlySearchedButton);
        rightHeader.getStyleClass().add("header");
        VBox rightColumn = new VBox(rightHeader, searchedRecentlyListView);
        rightColumn.getStyleClass().add("right-column");
        HBox.setHgrow(rightColumn, Priority.ALWAYS);

        setFillHeight(true);
        // Visible and managed are bound together so that an empty column is both hidden and takes
        // no width, leaving the room to the other column; the binding watches the list instance
        // the ListView holds when this view is built.
        leftColumn.visibleProperty().bind(Bindings.isNotEmpty(openedRecentlyListView.getItems()));
        leftColumn.managedProperty().bind(Bindings.isNotEmpty(openedRecentlyListView.getItems()));
        rightColumn.visibleProperty().bind(Bindings.isNotEmpty(searchedRecentlyListView.getItems()));
        rightColumn.managedProperty().bind(Bindings.isNotEmpty(searchedRecentlyListView.getItems()));

        // Children are laid out left to right in this order, so the searches column
        // ("rightColumn") appears to the left of the opened column.
        getChildren().addAll(rightColumn, leftColumn);
    }

    /**
     * Shows one opened record as an icon, up to two text lines, and a customer or contract status
     * badge, and opens the record on a single primary click.
     */
    class OpenedRecentlyListCell extends ListCell<CustomerManagementModule.OpenedRecently> {

        private final Label firstLabel = new Label();
        private final Label secondLabel = new Label();
        private final FontIcon fontIcon = new FontIcon();
        private final SimpleStatusLabel<CustomerStatus> customerStatusLabel;
        private final SimpleStatusLabel<ContractStatus> contractStatusLabel;
        private final BasicQuerySearchResultsUtil util = new BasicQuerySearchResultsUtil();

        public OpenedRecentlyListCell() {
            getStyleClass().add("opened-recently-list-cell");
            // A preferred width of zero stops long text from widening the cell, so the ListView
            // sizes the cell to the list's own width.
            setPrefWidth(0);
            customerStatusLabel = createStatusLabel();
            contractStatusLabel = createStatusLabel();
            VBox vBox = new VBox(firstLabel, secondLabel);
            vBox.getStyleClass().add("vbox");
            HBox.setHgrow(vBox, Priority.ALWAYS);
            firstLabel.getStyleClass().add("label1");
            // An empty first line collapses out of layout, so a record with only a second line
            // takes one line of height.
            firstLabel.visibleProperty().bind(firstLabel.textProperty().isNotEmpty());
            firstLabel.managedProperty().bind(firstLabel.textProperty().isNotEmpty());
            secondLabel.getStyleClass().add("label2");
            HBox hBox = new HBox(fontIcon, vBox, customerStatusLabel, contractStatusLabel);
            hBox.getStyleClass().add("hbox");
            setGraphic(hBox);
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            setOnMouseClicked(evt -> {
                CustomerManagementModule.OpenedRecently item = getItem();
                // Only a single primary click opens the record: the second click of a double-click
                // has a click count of 2 and is ignored, as are right clicks.
                if (item != null && evt.getButton().equals(MouseButton.PRIMARY) && evt.getClickCount() == 1) {
                    module.showRecent(item);
                }
            });
        }

        /**
         * Shared setup for both badges: a badge shows and takes space only while its status is
         * non-null, and the string provider turns the status's enum name into text, returning an
         * empty string for null.
         */
        private <T extends Status> SimpleStatusLabel<T> createStatusLabel() {
            SimpleStatusLabel<T> customerStatusStatusLabel = new SimpleStatusLabel();
            // Double.NEGATIVE_INFINITY is the Region.USE_PREF_SIZE marker, so the badge's minimum
            // width equals its preferred width and the HBox cannot squeeze it.
            customerStatusStatusLabel.setMinWidth(Double.NEGATIVE_INFINITY);
            customerStatusStatusLabel.visibleProperty().bind(customerStatusStatusLabel.statusProperty().isNotNull());
            customerStatusStatusLabel.managedProperty().bind(customerStatusStatusLabel.statusProperty().isNotNull());
            customerStatusStatusLabel.setStringProvider(status -> status != null ? EnumUtil.formatEnumNameAsCapitalized(status.name()) : "");
            customerStatusStatusLabel.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            return customerStatusStatusLabel;
        }

        @Override
        protected void updateItem(CustomerManagementModule.OpenedRecently openedRecently, boolean empty) {
            super.updateItem(openedRecently, empty);
            // Both badges are reset before the item is inspected, so a reused cell never keeps the
            // badge of the previous record; at most one is set again below.
            customerStatusLabel.setStatus(null);
            contractStatusLabel.setStatus(null);
            if (!empty && openedRecently != null) {
                firstLabel.setText(openedRecently.getLine1());
                secondLabel.setText(openedRecently.getLine2());
                fontIcon.setIconCode(util.getIkon(openedRecently.getType()));
                // The record type decides which badge gets a status. A blank status leaves that
                // badge hidden, and Enum.valueOf throws IllegalArgumentException if the text
                // matches no constant name.
                switch (openedRecently.getType()) {
                    case CUSTOMER:
                        if (StringUtils.isNotBlank(openedRecently.getStatus())) {
                            customerStatusLabel.setStatus(Enum.valueOf(CustomerStatus.class, openedRecently.getStatus()));
                        }
                        fontIcon.setIconCode(CrmIcon.MODULE_CUSTOMER_MANAGEMENT);
                        break;
                    case ELECTRICITY_SUPPLY_CONTRACT:
                    // All four contract types share the contract badge and the electricity icon.
                    case GAS_SUPPLY_CONTRACT:
                    case DEVICE_CONTRACT:
                    case SUBSCRIPTION_CONTRACT:
                        if (StringUtils.isNotBlank(openedRecently.getStatus())) {
                            contractStatusLabel.setStatus(Enum.valueOf(ContractStatus.class, openedRecently.getStatus()));
                        }
                        fontIcon.setIconCode(CrmIcon.ELECTRICITY);
                        break;
                    default:
                        fontIcon.setIconCode(null);
                        break;
                }
                fontIcon.setVisible(true);
            } else {
                firstLabel.setText("");
                secondLabel.setText("");
                fontIcon.setVisible(false);
            }
        }
    }

}
