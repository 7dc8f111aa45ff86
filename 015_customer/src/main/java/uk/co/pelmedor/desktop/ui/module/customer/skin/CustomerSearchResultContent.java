/*
 * Popup body for customer search results. It shows either a list of matches or a NO RESULTS label,
 * swapping between them whenever results arrive, and opens the clicked customer through the
 * module.
 */
package uk.co.pelmedor.desktop.ui.module.customer.skin;

import java.util.List;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.user.management.service.model.BasicQuerySearchResults;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.CustomerSearchResultListCell;
import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;

public class CustomerSearchResultContent extends VBox {

    private final CustomerManagementModule module;
    private final ListView<BasicQuerySearchResults> resultSearchList;
    private final EmptyResultLabel emptyResultLbl;

    public CustomerSearchResultContent(CustomerManagementModule module) {
        this.module = module;

        this.emptyResultLbl = new EmptyResultLabel();

        this.resultSearchList = new ListView<>();
        this.resultSearchList.setFocusTraversable(true);
        this.resultSearchList.setCellFactory(lv -> new MyCustomerSearchResultListCell());

        getStyleClass().addAll("root", "customer-search-popup");
        getStylesheets().add(Shell.class.getResource("shell.css").toExternalForm());
        getStylesheets().add(CrmShell.class.getResource("crm.css").toExternalForm());

        updateChildren();
    }

    /**
     * Empties the list but keeps the current child; the label replaces the list only when
     * processResult next runs.
     */
    public void clear() {
        resultSearchList.getItems().clear();
    }

    public void processResult(List<BasicQuerySearchResults> customers) {
        // Replaces all items, so results from an earlier search never mix with new ones.
        resultSearchList.getItems().setAll(customers);
        updateChildren();
    }

    /**
     * Exactly one child is shown at a time: the label for an empty list, the list otherwise.
     */
    private void updateChildren() {
        if (resultSearchList.getItems().isEmpty()) {
            getChildren().setAll(emptyResultLbl);
        } else {
            getChildren().setAll(resultSearchList);
        }
    }

    private class MyCustomerSearchResultListCell extends CustomerSearchResultListCell {

        public MyCustomerSearchResultListCell() {
            setOnMouseClicked(evt -> {
                // Empty cells have no item, so clicks on the blank rows below the last result do
                // nothing.
                if (getItem() != null) {
                    module.showCustomer(getItem());
                }
            });
        }
    }

    private static class EmptyResultLabel extends Label {

        private EmptyResultLabel() {
            setText("NO RESULTS");
            setGraphic(null);
            setContentDisplay(ContentDisplay.TEXT_ONLY);
            // An unbounded max width lets the label stretch across the popup's width.
            setMaxWidth(Double.MAX_VALUE);

            getStyleClass().add("empty-result-label");
        }
    }
}
