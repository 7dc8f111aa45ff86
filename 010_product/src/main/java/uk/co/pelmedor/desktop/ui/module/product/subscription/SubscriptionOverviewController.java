/*
 * Drives the subscription overview pane: name, product id, status, description and billing
 * details. loadData copies these values from a Subscription into the controls. The edit handlers
 * open dialogs through the shell, write the result into the session's model, refresh the controls
 * and mark the session dirty. Status flows through a local property bound both ways to the status
 * button, so a change on the button reaches the model through a single listener.
 */
package uk.co.pelmedor.desktop.ui.module.product.subscription;

import com.dlsc.gemsfx.DialogPane;

import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;

import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.Subscription;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.shell.controls.CrmLabel;
import uk.co.pelmedor.desktop.ui.module.product.views.BillingDetailView;
import uk.co.pelmedor.desktop.ui.module.product.views.ProductStatusButton;

@Singleton
public class SubscriptionOverviewController extends AbstractSubscriptionSessionController {

    @FXML
    private EntityOverviewHeader entityOverviewHeader;

    @FXML
    private BillingDetailView billingDetailView;

    @FXML
    private CrmLabel subscriptionDescription;

    @FXML
    private ProductStatusButton statusButton;

    /**
     * Links the status button and the model; a change from either side fires the listener
     * registered in initialize.
     */
    private final ObjectProperty<ProductStatus> subscriptionStatus = new SimpleObjectProperty<>(this, "subscriptionStatus");

    public void initialize(URL location, ResourceBundle resources) {
        subscriptionStatus.addListener(it -> {
            // Writes back only while isReady() returns true. The set in loadData also fires this
            // listener whenever the loaded status differs from the current value.
            if (isReady()) {
                getSession().markDirty("subscription status changed");
                getSession().getModelObject().setProductStatus(subscriptionStatus.get());
            }
        });
        billingDetailView.setOnDetailRequest(evt -> onEditBillingDetails());
        entityOverviewHeader.setOnEdit(() -> onEditProductName());

        // --- bidirectional bindings
        statusButton.statusProperty().bindBidirectional(subscriptionStatus);
    }

    @Override
    protected void loadData(Subscription subscription) {
        if (subscription != null) {
            entityOverviewHeader.setEntityName(subscription.getName());
            entityOverviewHeader.setEntityId(subscription.getProductId());
            subscriptionStatus.set(subscription.getProductStatus());
            subscriptionDescription.setText(subscription.getDescription());
            billingDetailView.setProduct(subscription);
        }
    }

    @FXML
    public void onEditProductDescription() {
        SubscriptionSession session = getSession();
        Subscription subscription = session.getSubscription();
        DialogPane.Dialog<String> dialog = shell.showTextInput("Edit Description", subscription.getDescription(), true);
        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                subscription.setDescription(dialog.getValue().trim());
                loadData(subscription);
                session.markDirty("subscription description was edited");
            }
        });
    }

    @FXML
    private void onEditProductName() {
        SubscriptionSession session = getSession();
        Subscription subscription = session.getModelObject();
        DialogPane.Dialog<String> dialog = shell.showTextInput("Edit Name", subscription.getName(), true);
        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                // The name is trimmed before it is stored; reloading then shows it in the header.
                subscription.setName(dialog.getValue().trim());
                loadData(subscription);
                session.markDirty("subscription name was edited");
            }
        });
    }

    /**
     * The module does the billing edit; its callback refreshes the billing view and marks the
     * session dirty. The sidebar reaches this method too.
     */
    public void onEditBillingDetails() {
        SubscriptionSession session = getSession();
        module.editBillingDetails(session.getModelObject(), () -> {
            billingDetailView.refresh();
            session.markDirty("subscription billing details were edited");
        });
    }
}
