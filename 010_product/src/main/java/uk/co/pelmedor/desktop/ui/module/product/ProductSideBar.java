/*
 * Base for the narrow side bars of product sessions. It adds two icon buttons, one for the
 * description and one for billing options. Each button appears, and takes layout space, only while
 * a matching Runnable is set. Clicking a button runs its Runnable. loadData fills the shared
 * status and name from the loaded Product.
 */
package uk.co.pelmedor.desktop.ui.module.product;

import jakarta.inject.Singleton;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.desktop.crmshell.SmallSideBar;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public abstract class ProductSideBar<T extends ProductSession<S, T>, S extends Product>
        extends SmallSideBar<T, S, ProductStatus> {

    /**
     * Action for the billing button. While it is null, the button is hidden and unmanaged, so it
     * cannot be clicked.
     */
    private final ObjectProperty<Runnable> onEditBillingDetails =
            new SimpleObjectProperty<>(this, "onEditBillingDetails");

    private final ObjectProperty<Runnable> onEditDescription =
            new SimpleObjectProperty<>(this, "onEditDescription");

    public ProductSideBar() {

        Label descriptionButton = createIconButton(MaterialDesign.MDI_INFORMATION);
        descriptionButton.setOnMouseClicked(evt -> getOnEditDescription().run());
        // Both visibility and layout are bound to whether a handler is set. Setting a handler to
        // null hides the button and collapses its space.
        descriptionButton.visibleProperty().bind(onEditDescriptionProperty().isNotNull());
        descriptionButton.managedProperty().bind(onEditDescriptionProperty().isNotNull());
        descriptionButton.setTooltip(new Tooltip("Show / edit description"));
        getChildren().add(descriptionButton);

        Label billingButton = createIconButton(CrmIcon.MODULE_BILLING_MANAGEMENT);
        billingButton.setOnMouseClicked(evt -> getOnEditBillingDetails().run());
        billingButton.visibleProperty().bind(onEditBillingDetailsProperty().isNotNull());
        billingButton.managedProperty().bind(onEditBillingDetailsProperty().isNotNull());
        billingButton.setTooltip(new Tooltip("Show / edit billing options"));
        getChildren().add(billingButton);
    }

    @Override
    protected void loadData(Product product) {
        setStatus(product.getProductStatus());
        setName("#" + product.getProductId());
    }

    public Runnable getOnEditBillingDetails() {
        return onEditBillingDetails.get();
    }

    public ObjectProperty<Runnable> onEditBillingDetailsProperty() {
        return onEditBillingDetails;
    }

    public void setOnEditBillingDetails(Runnable onEditBillingDetails) {
        this.onEditBillingDetails.set(onEditBillingDetails);
    }

    public Runnable getOnEditDescription() {
        return onEditDescription.get();
    }

    public ObjectProperty<Runnable> onEditDescriptionProperty() {
        return onEditDescription;
    }

    public void setOnEditDescription(Runnable onEditDescription) {
        this.onEditDescription.set(onEditDescription);
    }
}
