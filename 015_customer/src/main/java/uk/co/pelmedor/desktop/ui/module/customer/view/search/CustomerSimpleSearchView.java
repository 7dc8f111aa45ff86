/*
 * Lays out the simple search screen from top to bottom: a title box with a heading and a hint, a
 * CustomerSearchField bound to the module's search pattern, and a RecentSearchesView built from
 * the same module.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.search;

import jakarta.inject.Inject;

import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;

public class CustomerSimpleSearchView extends VBox {

    @Inject
    public CustomerSimpleSearchView(CustomerManagementModule module) {
        getStyleClass().addAll("customer-search-view", "customer-simple-search-view");
        setFocusTraversable(false);

        Label titleLbl = new Label("Search Customer");
        titleLbl.getStyleClass().add("title");

        Label descriptionLbl = new Label("Begin your search by typing into the input box below");
        descriptionLbl.getStyleClass().add("description");

        VBox titleBox = new VBox();
        titleBox.getChildren().addAll(titleLbl, descriptionLbl);
        titleBox.getStyleClass().add("title-box");

        CustomerSearchField customerSearchField = new CustomerSearchField(module);

        RecentSearchesView recentSearchesView = new RecentSearchesView(module);
        // The recent searches list takes any leftover height, so the title and field keep their
        // preferred sizes at the top.
        VBox.setVgrow(recentSearchesView, Priority.ALWAYS);

        getChildren().addAll(titleBox, customerSearchField, recentSearchesView);
    }
}
