/*
 * A single shared stack pane that shows either the simple search view or the advanced one,
 * depending on the module's advanced-search mode. A listener on that mode property calls
 * updateView, which swaps the children. An initial call at the end of construction sets the
 * starting screen. In advanced mode a "Basic Search" label is stacked in the top-right corner and
 * asks the module to show the simple search screen when clicked.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.search;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Objects;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;

/**
 * Customer Search View. Contains a Simple Search and Advanced Search components, one of which is displayed
 */
@Singleton
public class CustomerSearchView extends StackPane {

    private final CustomerManagementModule module;


    private final CustomerSimpleSearchView simpleSearchView;
    private final CustomerAdvancedSearchView advancedSearchView;

    private final Label closeAdvancedSearch;

    @Inject
    public CustomerSearchView(
        CrmShell shell,
        CustomerManagementModule module,
        CustomerSimpleSearchView simpleSearchView,
        CustomerAdvancedSearchView advancedSearchView) {
        this.module = Objects.requireNonNull(module);
        this.simpleSearchView = simpleSearchView;
        this.advancedSearchView = advancedSearchView;
        setFocusTraversable(false);

        closeAdvancedSearch = new Label("Basic Search");
        closeAdvancedSearch.getStyleClass().add("button-label");
        closeAdvancedSearch.setOnMouseClicked(evt -> module.showSimpleSearchScreen());

        // These alignment constraints stay on the nodes even while they are detached, so they
        // still apply when updateView adds them back.
        StackPane.setAlignment(closeAdvancedSearch, Pos.TOP_RIGHT);
        StackPane.setAlignment(advancedSearchView, Pos.TOP_CENTER);

        module.advancedSearchModeProperty().addListener(obs -> updateView());

        getStyleClass().add("customer-search-view");

        // Without this call the pane would stay empty until the mode first changes.
        updateView();
    }


    private void updateView() {
        if (module.isAdvancedSearchMode()) {
            // setAll replaces the children in one step. The label comes second, so it is drawn
            // above the advanced view in the top-right corner.
            getChildren().setAll(advancedSearchView, closeAdvancedSearch);
        }
        else {
            getChildren().setAll(simpleSearchView);
        }


    }


}
