/*
 * Side-bar base for rate-plan sessions. It has one description icon button, shown and laid out
 * only while its Runnable is set, and loadData fills the status and name from the RatePlanLite.
 */
package uk.co.pelmedor.desktop.ui.module.product;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.desktop.crmshell.SmallSideBar;

public abstract class RatePlanSideBar<T extends ProductSession<S, T>, S extends RatePlanLite>
        extends SmallSideBar<T, S, ProductStatus> {

    private final ObjectProperty<Runnable> onEditDescription =
            new SimpleObjectProperty<>(this, "onEditDescription");

    public RatePlanSideBar() {

        Label descriptionButton = createIconButton(MaterialDesign.MDI_INFORMATION);
        descriptionButton.setOnMouseClicked(evt -> getOnEditDescription().run());
        // The button is visible and managed only while onEditDescription holds a Runnable, so a
        // click always has an action to run.
        descriptionButton.visibleProperty().bind(onEditDescriptionProperty().isNotNull());
        descriptionButton.managedProperty().bind(onEditDescriptionProperty().isNotNull());
        descriptionButton.setTooltip(new Tooltip("Show / edit description"));
        getChildren().add(descriptionButton);
    }

    @Override
    protected void loadData(RatePlanLite ratePlan) {
        setStatus(ratePlan.getStatus());
        setName("#" + ratePlan.getId());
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
