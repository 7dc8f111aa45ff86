/*
 * Fills the overview side panel of a contract definition (name, id, description, customer id and
 * status) from the session's model object and edits these fields through text dialogs. Each edit
 * that ends with OK writes the trimmed text to the model object, calls loadData to refresh the
 * labels, and marks the session dirty. A status change from the button is written to the model
 * only while isReady() returns true.
 */
package uk.co.pelmedor.desktop.ui.module.contract.pcd;

import com.dlsc.gemsfx.DialogPane;

import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;

import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.product.management.model.ProductContractStatus;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.ui.module.contract.ProductContractStatusButton;

@Singleton
public class PCDOverviewController extends PCDControllerBase {

    @FXML
    private EntityOverviewHeader entityOverviewHeader;
    @FXML
    private ProductContractStatusButton statusButton;
    @FXML
    private Label descriptionLabel;
    @FXML
    private Label customerIdLabel;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);
        entityOverviewHeader.setOnEdit(this::onEditName);

        // An empty or null customer id hides the label and removes it from layout.
        customerIdLabel.visibleProperty().bind(customerIdLabel.textProperty().isNotEmpty());
        customerIdLabel.managedProperty().bind(customerIdLabel.textProperty().isNotEmpty());

        // This fires on every status change, including the one loadData makes through setStatus,
        // so isReady() decides whether that change reaches the model.
        statusButton.statusProperty().addListener(it -> {
            if (isReady()) {
                getSession().getModelObject().setStatus(statusButton.getStatus());
                getSession().markDirty("PCD status has changed");
            }
        });
    }

    @Override
    protected void loadData(ProductContractDefinition contractDefinition) {
        entityOverviewHeader.setEntityName(contractDefinition.getName());
        entityOverviewHeader.setEntityId(contractDefinition.getId());
        descriptionLabel.setText(contractDefinition.getDescription());
        customerIdLabel.setText(contractDefinition.getCustomerId());
        statusButton.setStatus(contractDefinition.getStatus());
    }

    /**
     * The edit is applied only when the dialog closes with OK; other buttons leave the definition
     * unchanged.
     */
    @FXML
    public void onEditDescription() {
        PCDSession session = getSession();
        ProductContractDefinition definition = session.getModelObject();
        DialogPane.Dialog<String> dialog = shell.showTextInput("Edit Description", definition.getDescription(), true);
        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                definition.setDescription(dialog.getValue().trim());
                loadData(definition);
                session.markDirty("PCD description has changed");
            }
        });
    }

    @FXML
    public void onEditCustomerId() {
        PCDSession session = getSession();
        ProductContractDefinition definition = session.getModelObject();
        DialogPane.Dialog<String> dialog = shell.showTextInput("Edit Customer ID", definition.getCustomerId(), false);
        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                definition.setCustomerId(dialog.getValue().trim());
                loadData(definition);
                session.markDirty("Customer ID has changed");
            }
        });
    }

    /**
     * Opened through the header's edit action set in initialize, not from FXML.
     */
    private void onEditName() {
        PCDSession session = getSession();
        ProductContractDefinition definition = session.getModelObject();
        DialogPane.Dialog<String> dialog = shell.showTextInput("Edit Name", definition.getName(), true);
        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                definition.setName(dialog.getValue().trim());
                loadData(definition);
                session.markDirty("PCD name has changed");
            }
        });
    }
}
