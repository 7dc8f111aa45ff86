/*
 * Displays one gas tariff's name, id, status, description and billing details, and writes user
 * edits back into the current session's model object, marking the session dirty each time.
 * loadData copies the tariff into the controls. The name and description handlers each open a text
 * dialog; on OK they store the trimmed text, call loadData again and mark the session dirty.
 * Status edits reach the model through a property bound both ways to the status button.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.gas;

import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;

import uk.co.pelmedor.crm.product.management.model.GasTariff;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.shell.controls.CrmLabel;
import uk.co.pelmedor.desktop.ui.module.product.views.BillingDetailView;
import uk.co.pelmedor.desktop.ui.module.product.views.ProductStatusButton;

@Singleton
public class GasTariffOverviewController
    extends AbstractGasTariffSessionController {

    @FXML
    private EntityOverviewHeader entityOverviewHeader;

    @FXML
    private BillingDetailView billingDetailView;

    @FXML
    private CrmLabel tariffDescription;

    @FXML
    private ProductStatusButton statusButton;

    /**
     * loadData also sets this property, so its listener fires on loads as well as on button
     * clicks; the isReady() guard decides whether a change reaches the model.
     */
    private final ObjectProperty<ProductStatus> tariffStatus = new SimpleObjectProperty<>(this, "tariffStatus");

    public void initialize(URL url, ResourceBundle resources) {
        // This is an invalidation listener, so it runs once per change without old or new values
        // and reads the current status with get().
        tariffStatus.addListener((obs) ->  {
            if(isReady()) {
                getSession().markDirty("gas tariff status was changed");
                getSession().getModelObject().setProductStatus(tariffStatus.get());
            }
        });
        entityOverviewHeader.setOnEdit(() -> onEditProductName());
        // Bound both ways: a status picked on the button flows into tariffStatus and on to the
        // listener, and a value set by loadData shows on the button.
        statusButton.statusProperty().bindBidirectional(tariffStatus);
        billingDetailView.setOnDetailRequest((evt) -> onEditBillingDetails());
    }

    @Override
    protected void loadData(GasTariff tariff) {
        // With a null tariff nothing is updated, and the controls keep whatever they showed
        // before.
        if (tariff != null) {
            entityOverviewHeader.setEntityName(tariff.getName());
            entityOverviewHeader.setEntityId(tariff.getProductId());
            tariffStatus.set(tariff.getProductStatus());
            tariffDescription.setText(tariff.getDescription());

            billingDetailView.setProduct(tariff);
        }
    }

    @FXML
    public void onEditProductDescription() {
        var session = getSession();
        var tariff = session.getModelObject();
        var dialog = shell.showTextInput("Edit Description", tariff.getDescription(), true);
        dialog.setOnClose((b) -> {
            if(b.equals(ButtonType.OK)) {
                // The text is trimmed before storing, so "  Fixed 12 " is saved as "Fixed 12";
                // loadData then refreshes every control from the edited tariff.
                tariff.setDescription(dialog.getValue().trim());
                loadData(tariff);
                session.markDirty("gas tariff description was changed");
            }
        });
    }

    @FXML
    private void onEditProductName() {
        var session = getSession();
        var tariff = session.getModelObject();
        var dialog = shell.showTextInput("Edit Name", tariff.getName(), true);
        dialog.setOnClose((b) -> {
            if(b.equals(ButtonType.OK)) {
                tariff.setName(dialog.getValue().trim());
                loadData(tariff);
                session.markDirty("gas tariff name was changed");
            }
        });
    }

    /**
     * Editing is handed to the module; the view is refreshed and the session marked dirty only
     * when the module runs the callback.
     */
    public void onEditBillingDetails() {
        var session = getSession();
        var tariff = session.getModelObject();
        module.editBillingDetails(tariff, () -> {
            billingDetailView.refresh();
            session.markDirty("gas tariff billing details were changed");
        });
    }
}
