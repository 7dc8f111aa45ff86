/*
 * Builds an advanced-search screen from a PropertySearchView that offers grouped property
 * definitions, plus a SEARCH button. Clicking the button wraps the chosen property items in an
 * AdvancedSearchRequest and passes it to the module's search request consumer. The first search
 * also appends a results title and a CustomerSearchResultContent below the form. The request
 * object is its own result consumer, so results returned to it are handed to that same content
 * through SkinUtil.runInFXThread.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.search;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.user.management.service.model.BasicQuerySearchResults;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PropertySearchView;
import uk.co.pelmedor.desktop.crmshell.model.PropertyDefinition;
import uk.co.pelmedor.desktop.crmshell.model.PropertySearchItem;
import uk.co.pelmedor.desktop.crmshell.util.SkinUtil;
import uk.co.pelmedor.desktop.shell.controls.PrettyScrollPane;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;
import uk.co.pelmedor.desktop.ui.module.customer.skin.CustomerSearchResultContent;

/**
 * Advanced Search View, allowing users to search for customers with various parameters
 */
public class CustomerAdvancedSearchViewOld extends PrettyScrollPane {

    private final Button searchButton;
    private final CustomerSearchResultContent content;
    private final Label resultsLbl;
    private final VBox container;

    private static final String ACCOUNT_DETAILS_CATEGORY = "ACCOUNT DETAILS";
    private static final String MPXN_CATEGORY = "MPXN";
    private static final String ACCOUNT_STATUS_CATEGORY = "ACCOUNT STATUS";
    private static final String DTC_FLOWS_CATEGORY = "DTC FLOWS";
    private static final String DCC_FLOWS_CATEGORY = "DCC FLOWS";


    /**
     * Static, so once filled by getSearchProperties, the same list is reused by every later
     * instance instead of being rebuilt.
     */
    private static List<PropertyDefinition> searchProperties;


    @Inject
    public CustomerAdvancedSearchViewOld(CrmShell shell, CustomerManagementModule module) {
        showShadowProperty().bind(shell.showShadowProperty());

        Label titleLbl = new Label("Advanced Search");
        titleLbl.getStyleClass().add("title");

        PropertySearchView searchView = new PropertySearchView();
        searchView.setLayoutType(PropertySearchView.LayoutType.GROUPED);
        // GROUPED layout presumably groups the definitions by the category given as each
        // definition's second argument.
        searchView.getAvailableProperties().setAll(getSearchProperties());

        searchButton = new Button("SEARCH");
        searchButton.getStyleClass().add("black-button");
        searchButton.setOnAction(evt -> {
            // If the module has no consumer, the click does nothing, and the button label and
            // results area stay unchanged.
            if (module.getSearchRequestConsumer() != null) {
                module.getSearchRequestConsumer().accept(new AdvancedSearchRequest(searchView.getItemsUnmodifiable()));
                updateAfterSearch();
            }
        });

        resultsLbl = new Label("Search Results");
        resultsLbl.getStyleClass().add("title");

        content = new CustomerSearchResultContent(module);

        container = new VBox();
        container.getChildren().addAll(titleLbl, searchView, searchButton);
        container.getStyleClass().addAll("customer-search-view", "customer-advanced-search-view");
        // Lets the search view take any extra height in the container, so the button sits directly
        // below it.
        VBox.setVgrow(searchView, Priority.ALWAYS);

        setContent(container);
        setHbarPolicy(ScrollBarPolicy.NEVER);
    }

    public synchronized List<PropertyDefinition> getSearchProperties() {

        // Lazy initialisation: the list is built only while the static field is null, and later
        // calls return the existing list unchanged.
        if (searchProperties == null) {
            searchProperties = new ArrayList<>();

            // account details
            searchProperties.add(new PropertyDefinition("First Name", ACCOUNT_DETAILS_CATEGORY));
            searchProperties.add(new PropertyDefinition("Second Name", ACCOUNT_DETAILS_CATEGORY));

            // MPXN
            searchProperties.add(new PropertyDefinition("New property", MPXN_CATEGORY));

            // account status
            searchProperties.add(new PropertyDefinition("New property", ACCOUNT_STATUS_CATEGORY));

            // DTC flows
            searchProperties.add(new PropertyDefinition("New property", DTC_FLOWS_CATEGORY));

            // DCC flows
            searchProperties.add(new PropertyDefinition("New property", DCC_FLOWS_CATEGORY));
        }

        return searchProperties;
    }

    /**
     * Runs after each handed-off search; the label text changes every time, but the results
     * section is added only once.
     */
    private void updateAfterSearch() {
        searchButton.setText("SEARCH AGAIN");

        // The contains check stops a second search from adding resultsLbl and content again, which
        // JavaFX would reject as duplicate children.
        if (!container.getChildren().contains(resultsLbl)) {
            container.getChildren().addAll(resultsLbl, content);
        }

    }


    /**
     * Serves both as the search request and as the consumer of its results, so whoever receives it
     * can deliver results back to this view's content.
     */
    private final class AdvancedSearchRequest implements CustomerSearchRequestOld, Consumer<List<BasicQuerySearchResults>> {

        private final SearchData searchData;

        AdvancedSearchRequest(List<PropertySearchItem> propertyItems) {
            // Stores the item list given by the search view as it is, in property mode.
            searchData = SearchData.searchByProperty(propertyItems);
        }

        @Override
        public SearchData getSearchData() {
            return searchData;
        }

        @Override
        public boolean isCancelled() {
            // This request always reports itself as not cancelled.
            return false;
        }

        @Override
        public Consumer<List<BasicQuerySearchResults>> getResultConsumer() {
            return this;
        }

        @Override
        public void accept(List<BasicQuerySearchResults> customers) {
            // Results go to content.processResult through SkinUtil.runInFXThread rather than being
            // applied directly where accept is called.
            SkinUtil.runInFXThread(() -> content.processResult(customers));
        }
    }
}
