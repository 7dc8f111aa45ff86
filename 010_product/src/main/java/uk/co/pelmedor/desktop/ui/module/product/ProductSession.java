/*
 * Base for editing sessions over products and rate plans. It adds a Details page and keeps two
 * properties in step with the session's model object: the discounter applicabilities, which are
 * read from a Product, and the status, which is read from a Product or a RatePlanLite. Status
 * changes are written back into the model object. The session is marked dirty only when the status
 * changes outside a model reload, so loading a different object does not count as an edit.
 */
package uk.co.pelmedor.desktop.ui.module.product;

import jakarta.inject.Inject;

import java.util.List;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;
import uk.co.pelmedor.crm.product.management.client.ElectricityProductsService;
import uk.co.pelmedor.crm.product.management.client.GasProductsService;
import uk.co.pelmedor.crm.product.management.client.ProductsService;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.SessionPage;

public abstract class ProductSession<T, SELF extends ProductSession<T, SELF>>
        extends Session<T, SELF> {

    private final SessionPage detailsPage = new SessionPage("Details");

    /**
     * Field injection runs after the constructor, so these services are null inside the
     * constructor and its listeners must not rely on them there.
     */
    @Inject protected ElectricityProductsService electricityProductsService;
    @Inject protected GasProductsService gasProductsService;
    @Inject protected ProductsService productsService;

    /**
     * True only while the model-object listener copies the status in from a new object. The status
     * listener reads it to tell a reload apart from a user edit.
     */
    private boolean reloading;

    protected ProductSession() {
        getPages().addAll(detailsPage);
        modelObjectProperty()
                .addListener(
                        it -> {
                            // reloading suppresses markDirty while the status is synced from the new model object
                            reloading = true;
                            try {
                                T product = getModelObject();
                                // Any model object that is not a Product, including null and
                                // RatePlanLite, leaves the list empty. A Product with a null list
                                // also gives an empty list, so stale entries from the previous
                                // object never remain.
                                if (product instanceof Product) {
                                    List<DiscounterApplicability> discounterApplicabilities =
                                            ((Product) product).getDiscounterApplicabilities();
                                    if (discounterApplicabilities != null) {
                                        getDiscounterApplicabilities()
                                                .setAll(discounterApplicabilities);
                                    } else {
                                        getDiscounterApplicabilities().clear();
                                    }
                                } else {
                                    getDiscounterApplicabilities().clear();
                                }

                                // For an object that is neither type, the status keeps its
                                // previous value. Setting an equal status fires no change, so the
                                // write-back below is skipped.
                                if (product instanceof Product) {
                                    setStatus(((Product) product).getProductStatus());
                                } else if (product instanceof RatePlanLite) {
                                    setStatus(((RatePlanLite) product).getStatus());
                                }
                            } finally {
                                reloading = false;
                            }
                        });

        // Runs both for user edits and for reloads. During a reload it writes back the value just
        // read from the same object, and only the markDirty call is skipped.
        statusProperty()
                .addListener(
                        it -> {
                            T modelObject = getModelObject();
                            if (modelObject instanceof Product) {
                                ((Product) modelObject).setProductStatus(getStatus());
                                if (!reloading) {
                                    markDirty("product status has changed");
                                }
                            } else if (modelObject instanceof RatePlanLite) {
                                ((RatePlanLite) modelObject).setStatus(getStatus());
                                if (!reloading) {
                                    markDirty("rate plan status has changed");
                                }
                            }
                        });
    }

    public SessionPage getDetailsPage() {
        return detailsPage;
    }

    public void showDetails() {
        detailsPage.setVisible(true);
    }

    /**
     * Starts with an empty observable list. Calling setDiscounterApplicabilities replaces the list
     * itself, so callers holding the old list stop seeing updates.
     */
    private final ListProperty<DiscounterApplicability> discounterApplicabilities =
            new SimpleListProperty<>(this, "discounterApplicabilities", FXCollections.observableArrayList());

    public ObservableList<DiscounterApplicability> getDiscounterApplicabilities() {
        return discounterApplicabilities.get();
    }

    public ListProperty<DiscounterApplicability> discounterApplicabilitiesProperty() {
        return discounterApplicabilities;
    }

    public void setDiscounterApplicabilities(ObservableList<DiscounterApplicability> discounterApplicabilities) {
        this.discounterApplicabilities.set(discounterApplicabilities);
    }

    /**
     * Defaults to NEW until a Product or RatePlanLite model object supplies its own status.
     */
    private final ObjectProperty<ProductStatus> status =
            new SimpleObjectProperty<>(this, "status", ProductStatus.NEW);

    public ProductStatus getStatus() {
        return status.get();
    }

    public ObjectProperty<ProductStatus> statusProperty() {
        return status;
    }

    public void setStatus(ProductStatus status) {
        this.status.set(status);
    }
}
