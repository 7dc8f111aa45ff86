/*
 * Drives the revenue pane. It loads estimated contract values from RevenueService, gives the same
 * result to both a grid view and a list view, and shows one of them at a time in a container. Both
 * views share one search predicate derived from the search field, and both open the detail pane in
 * a dialog when a row is expanded. The query pane button supplies the current query, and any
 * change to that query reloads the data. initialize wires all of this, then loads once and shows
 * the grid view.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.StackPane;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.revenue.management.model.EstimatedContractValue;
import uk.co.pelmedor.crm.revenue.management.model.query.ContractValueQuery;
import uk.co.pelmedor.crm.revenue.management.service.client.RevenueService;
import uk.co.pelmedor.desktop.crmshell.ControllerBase;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;
import uk.co.pelmedor.desktop.ui.module.revenue.revenue.dialog.EstimatedContractValueDetailPaneView;
import uk.co.pelmedor.desktop.ui.module.revenue.revenue.query.ContractValueQueryPaneButton;
import uk.co.pelmedor.desktop.ui.module.revenue.revenue.query.SavedContractValueQuery;

@Singleton
public class RevenueManagementPaneController extends ControllerBase {

    /**
     * Toggled on the two view icons to style whichever view is showing.
     */
    private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");

    @FXML
    public CrmSearchTextField searchContractField;

    @FXML
    private StackPane container;

    @FXML
    private FontIcon gridViewIcon;

    @FXML
    private FontIcon listViewIcon;

    @FXML
    private EstimatedContractValueGridView gridView;

    @FXML
    private EstimatedContractValueListView listView;

    @FXML
    private ContractValueQueryPaneButton queryPaneButton;

    @FXML
    private EstimatedContractValueDetailPaneView detailPane;

    @Inject
    private RevenueService revenueService;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        gridViewIcon.setOnMouseClicked(evt -> {
            if (evt.getButton() == MouseButton.PRIMARY) {
                switchToGridView();
                evt.consume();
            }
        });

        listViewIcon.setOnMouseClicked(evt -> {
            if (evt.getButton() == MouseButton.PRIMARY) {
                switchToListView();
                evt.consume();
            }
        });

        // One binding serves both views, so a search stays applied when switching between them.
        ObjectBinding<Predicate<? super EstimatedContractValue>> predicateBinding = createSearchPredicateBinding();
        gridView.setOnExpand(this::expandContract);
        gridView.predicateProperty().bind(predicateBinding);

        listView.setOnExpand(this::expandContract);
        listView.predicateProperty().bind(predicateBinding);

        queryPaneButton.getController().setOnSaveQuery(this::saveQuery);
        // A query change reloads from the service rather than filtering locally.
        queryPaneButton.getController().queryProperty().addListener(obs -> refreshData());

        // Loads once at start with whatever query the pane holds, which may be null.
        refreshData();
        switchToGridView();
    }

    private ObjectBinding<Predicate<? super EstimatedContractValue>> createSearchPredicateBinding() {
        return Bindings.createObjectBinding(() -> {
            // getValueSafe turns null text into an empty string. The binding builds a new
            // predicate with the trimmed text each time the field changes, which re-filters both
            // views.
            String searchText = searchContractField.textProperty().getValueSafe().trim();
            return (Predicate<EstimatedContractValue>) estimatedContractValue -> {
                if (estimatedContractValue == null) {
                    return false;
                }
                // An empty search keeps every non-null row.
                if (StringUtils.isEmpty(searchText)) {
                    return true;
                }
                String contractId = estimatedContractValue.getServiceContractId();
                String customerName = estimatedContractValue.getCustomerName();
                // Case-insensitive substring match on the id or the customer name.
                // containsIgnoreCase returns false for a null field, so typing " 2220 " keeps a
                // row with id 22203441.
                return StringUtils.containsIgnoreCase(contractId, searchText)
                        || StringUtils.containsIgnoreCase(customerName, searchText);
            };
        }, searchContractField.textProperty());
    }

    private void switchToGridView() {
        listViewIcon.pseudoClassStateChanged(SELECTED, false);
        gridViewIcon.pseudoClassStateChanged(SELECTED, true);
        // setAll leaves exactly one view in the container.
        container.getChildren().setAll(gridView);
    }

    private void switchToListView() {
        listViewIcon.pseudoClassStateChanged(SELECTED, true);
        gridViewIcon.pseudoClassStateChanged(SELECTED, false);
        container.getChildren().setAll(listView);
    }

    private void expandContract(EstimatedContractValue contract) {
        ButtonType back = new ButtonType("BACK");
        ButtonType goToContract = new ButtonType("GO TO CONTRACT");
        // The detail controller gets the contract before the pane is shown, so the dialog opens
        // with its data.
        detailPane.getController().setValue(contract);
        shell.showNode(DialogPane.Type.INFORMATION, "Status Detail", detailPane.getView(), List.of(back, goToContract))
                .onClose(buttonType -> {});
    }

    private void saveQuery(ContractValueQuery query) {
        // Hides the query pane before the name dialog opens.
        queryPaneButton.hide();
        DialogPane.Dialog<String> dialog = shell.showTextInput("Save Filter", "Filter Name", "", false);
        dialog.onClose(buttonType -> {
            // Only OK saves. The trimmed name and the given query are added as a new entry to the
            // saved queries menu.
            if (buttonType.equals(ButtonType.OK)) {
                SavedContractValueQuery savedQuery = new SavedContractValueQuery();
                savedQuery.setName(dialog.getValue().trim());
                savedQuery.setQuery(query);
                queryPaneButton.getController().getSavedQueriesButton().getItems().add(savedQuery);
            }
        });
    }

    @FXML
    private void refreshData() {
        // The query is read here, before the call is handed to the shell, and is captured by the
        // invocation.
        ContractValueQuery query = queryPaneButton.getController().getQuery();
        shell.execute(
                ServiceInvocation.create("Loading Contracts", () -> {
                                    // With no query, all values are fetched with fixed arguments.
                                    // Otherwise the query goes to the criteria call.
                                    if (query == null) {
                                        return revenueService.getAll("1", "1000").execute();
                                    }
                                    return revenueService.getValueQueryCriteria(query).execute();
                                }
                        )
                        .onSuccess(result -> {
                            // Both views get the same result, so switching views shows the same
                            // data.
                            gridView.getItems().setAll(result);
                            listView.getItems().setAll(result);
                        })
                        .onFailure((title, message) -> {
                            // This exact failure message is treated as an empty result, so both
                            // lists are cleared instead of showing an error.
                            if ("Not Entries Found".equals(message)) {
                                gridView.getItems().clear();
                                listView.getItems().clear();
                            } else {
                                shell.showError(title, message);
                            }
                        })
                        .onException((title, e) -> shell.showError(title, e))
        );
    }
}
