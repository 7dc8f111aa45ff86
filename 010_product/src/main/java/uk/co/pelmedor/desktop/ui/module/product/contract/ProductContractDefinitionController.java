/*
 * Controls a section that lists the contract definitions of one product. Setting the product
 * starts a load through the shell, and the results replace the contracts list. The list view shows
 * that list, and the section stays expanded only while it has entries. New definitions come from a
 * CreatePCDForm dialog and are added after the service creates them. Each row, a PCDItemView,
 * shows start and expiry dates and offers edit and delete.
 */
package uk.co.pelmedor.desktop.ui.module.product.contract;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.net.URL;
import java.time.ZonedDateTime;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductContractStatus;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.ControllerBase;
import uk.co.pelmedor.desktop.crmshell.EditorController;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class ProductContractDefinitionController extends EditorController {

    @FXML
    private SectionPane sectionPane;

    @FXML
    private AdvancedItemPagingListView<ProductContractDefinition> advancedItemListView;

    @Inject
    private ProductContractsService productContractsService;

    /**
     * The only list that load, create and delete change; the list view reads it through
     * sortedContracts.
     */
    private final ObservableList<ProductContractDefinition> contracts = FXCollections.observableArrayList();

    /**
     * No comparator is set, so this view keeps the order of contracts as it is.
     */
    private final SortedList<ProductContractDefinition> sortedContracts = new SortedList<>(contracts);

    private final ObjectProperty<Product> product = new SimpleObjectProperty<>(this, "product");

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // An invalidation listener, so any change to the product triggers a fresh load of its
        // contracts.
        product.addListener(it -> load(getProduct()));

        // Setting the contracts to an empty list collapses the section, and any entry expands it
        // again.
        sectionPane.expandedProperty().bind(Bindings.isNotEmpty(contracts));

        advancedItemListView.setItems(sortedContracts);
        advancedItemListView.setItemViewFactory(view -> new PCDItemView());
    }

    public ObservableList<ProductContractDefinition> getContracts() {
        return contracts;
    }

    /**
     * The finally block sets READY even if submitting the call throws, so the controller does not
     * stay in LOADING.
     */
    private void load(Product product) {
        setState(ControllerBase.State.LOADING);
        try {
            doLoad(product);
        } finally {
            setState(ControllerBase.State.READY);
        }
    }

    private void doLoad(Product product) {
        // On success the list is replaced; on failure it is cleared, so contracts of a previously
        // shown product do not stay visible.
        shell.execute(ServiceInvocation.create(
                        "Loading product contract ...",
                        () -> productContractsService.getProductContractsByProductId(product.getProductId()).execute())
                .onSuccess(contractDefinitions -> contracts.setAll(contractDefinitions))
                .onFailure((name, errorMessage) -> contracts.clear())
        );
    }

    /**
     * A null result from the form dialog counts as a cancel, and no service call is made.
     */
    public void onAddNewContractDefinition(ActionEvent evt) {
        CreatePCDForm formView = new CreatePCDForm(shell);
        shell.showFormView("Create Product Contract", formView, result -> {
            if (result != null) {

                ProductContractDefinition definition = new ProductContractDefinition();
                definition.setName(formView.getName());
                definition.setDescription(formView.getDescription());
                // The new definition is tied to the product shown at the moment the form is
                // confirmed.
                definition.setProduct(getProduct());

                shell.execute(ServiceInvocation.create(
                                "Creating product contract ...",
                                () -> productContractsService.createProductContract(definition).execute())
                        .onSuccess(newDefinition -> {
                            // The created definition returned by the service is added, then
                            // scrolled into view and selected so the user sees it.
                            contracts.add(newDefinition);
                            advancedItemListView.scrollTo(newDefinition);
                            advancedItemListView.getSelectionModel().select(newDefinition);
                        })
                );
            }
        });
    }

    public Product getProduct() {
        return product.get();
    }

    public ObjectProperty<Product> productProperty() {
        return product;
    }

    public void setProduct(Product product) {
        this.product.set(product);
    }

    /**
     * Row view for one definition: status, title and a two-column grid for the start and expiry
     * dates, plus an edit and a delete menu item.
     */
    private class PCDItemView extends AdvancedItemView<ProductContractDefinition, ProductContractStatus> {

        public PCDItemView() {
            getStyleClass().add("contract-cell");

            Label startDateHeader = createFieldTitleLabel("START DATE");
            Label expirationDateHeader = createFieldTitleLabel("EXPIRY DATE");

            Label expirationDateLabel = createFieldValueLabel();
            Label startDateLabel = createFieldValueLabel();

            VBox startDateBox = createColumnBox(startDateHeader, startDateLabel);
            VBox expirationDateBox = createColumnBox(expirationDateHeader, expirationDateLabel);

            getGridPane().add(startDateBox, 0, 0);
            getGridPane().add(expirationDateBox, 1, 0);

            ColumnConstraints col1 = new ColumnConstraints();
            ColumnConstraints col2 = new ColumnConstraints();

            // Each column takes 50 percent of the grid, so the two date columns stay the same
            // width.
            col1.setPercentWidth(50);
            col2.setPercentWidth(50);

            col1.setFillWidth(true);
            col2.setFillWidth(true);

            getGridPane().getColumnConstraints().addAll(col1, col2);

            MenuItem deleteItem = new MenuItem("Delete PCD");
            deleteItem.setGraphic(new FontIcon(CrmIcon.TRASHCAN));
            deleteItem.setOnAction(evt -> removeContractDefinition());

            MenuItem editItem = new MenuItem("Edit PCD");
            editItem.setGraphic(new FontIcon(CrmIcon.EDIT));
            // Edit opens the item through Platform.runLater, while opening the item directly calls
            // shell.open straight away.
            editItem.setOnAction(evt -> Platform.runLater(() -> shell.open(getItem())));
            getMenuItems().addAll(editItem, deleteItem);

            setOnOpenItem(item -> shell.open(getItem()));

            // Runs whenever the row gets a new item; a null item returns early and leaves the
            // labels as they were.
            itemProperty().addListener(it -> {
                ProductContractDefinition item = getItem();
                if (item == null) {
                    return;
                }
                setTitle(item.getName());
                setStatus(item.getStatus());

                // fall back to the product's dates when the contract has none of its own
                ZonedDateTime expiryDate = item.getExpiryDate();
                if (expiryDate == null) {
                    // If the contract has no expiry date, the product's expiry date is shown; a
                    // missing start date falls back to the product's sales start date.
                    expiryDate = getProduct().getExpiryDate();
                }
                expirationDateLabel.setText(format(expiryDate));

                ZonedDateTime startDate = item.getStartDate();
                if (startDate == null) {
                    startDate = getProduct().getSalesStartDate();
                }
                startDateLabel.setText(format(startDate));
            });
        }

        private void removeContractDefinition() {
            shell.showConfirmation("Delete Product Contract", "Are you sure you want to **delete this contract**? This operation can not be undone.")
                    .onClose(buttonType -> {
                        // Both YES and OK count as confirming; any other button leaves the
                        // contract as it is.
                        if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                            // The item is taken once the dialog closes, and it leaves the local
                            // list only after the service call succeeds.
                            ProductContractDefinition item = getItem();
                            shell.execute(ServiceInvocation.create(
                                            "Removing product contract ...",
                                            () -> productContractsService.deleteProductContract(item.getId()).execute())
                                    .onSuccess(success -> contracts.remove(item))
                            );
                        }
                    });
        }
    }
}
