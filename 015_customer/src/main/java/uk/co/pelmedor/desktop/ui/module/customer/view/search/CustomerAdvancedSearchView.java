/*
 * Builds a scrollable advanced-search panel that stacks a CustomerSearchSettingsView form above a
 * Search button, centred in a VBox. Pressing the button takes the form's current
 * CustomerSearchRequest and runs userServices.search with it as a ServiceInvocation through the
 * shell's execute, labelled "Search customers ...". On success the response is only printed to
 * standard output. The constructor uses its own shell parameter for the shadow binding, while
 * searchCustomers uses the injected shell and userServices fields, which are set after
 * construction.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.search;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.contract.management.model.CustomerSearchRequest;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.controls.PrettyScrollPane;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;

/**
 * Advanced Search View, allowing users to search for customers with various parameters
 */
public class CustomerAdvancedSearchView extends PrettyScrollPane {

    @Inject
    private CrmShell shell;

    @Inject
    private UserServices userServices;

    /**
     * The form keeps its request property current as the user edits, so getRequest at click time
     * reflects what is on screen.
     */
    private final CustomerSearchSettingsView customerSearchForm = new CustomerSearchSettingsView();

    @Inject
    public CustomerAdvancedSearchView(CrmShell shell, CustomerManagementModule module) {

        getStyleClass().add("customer-advanced-search-view-new");
        // Binds to the constructor parameter, because the injected field is still null while the
        // constructor runs.
        showShadowProperty().bind(shell.showShadowProperty());

        final Button button = new Button("Search");
        button.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent evt) {
                searchCustomers();
            }
        });

        VBox box = new VBox(10, customerSearchForm, button);
        box.getStyleClass().add("customer-advanced-search-view-box");
        box.setAlignment(Pos.CENTER);
        setContent(box);
        // With fit-to-width and fit-to-height the VBox is sized to the viewport, so its CENTER
        // alignment centres the form and button within the visible area.
        setFitToWidth(true);
        setFitToHeight(true);

        setHbarPolicy(ScrollBarPolicy.NEVER);
    }

    private void searchCustomers() {

        final CustomerSearchRequest request = customerSearchForm.getRequest();

        // The request is captured before the invocation is created, so later edits to the form do
        // not change a search that has already started.
        shell.execute(ServiceInvocation.create("Search customers ...", () -> userServices.search(request).execute()).onSuccess(response -> {
            System.out.println("response: " + response);
        }));
    }
}
