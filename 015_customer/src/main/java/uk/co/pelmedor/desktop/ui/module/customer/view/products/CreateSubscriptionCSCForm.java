/*
 * Builds a wizard form for creating a subscription and keeps its choice lists in step with the
 * user's picks. The constructor defines the pages, then starts an asynchronous load of the product
 * types in the "Subscriptions" category through the shell. Picking a product type clears the
 * chosen subscription and reloads the active subscriptions of that type. Reaching the second
 * wizard step loads the contracts for the customer and type into the PCD list. The lists and
 * selection properties are shared between these loaders and the form fields that display and set
 * them.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import uk.co.pelmedor.crm.common.entities.SearchClause;
import uk.co.pelmedor.crm.common.entities.SearchClauses;
import uk.co.pelmedor.crm.contract.management.model.PCDSearchRequest;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.crm.product.management.client.ProductSearchService;
import uk.co.pelmedor.crm.product.management.client.ProductsService;
import uk.co.pelmedor.crm.product.management.model.ProductSearchResponse;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.ProductType;
import uk.co.pelmedor.crm.product.management.model.Subscription;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearch;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearchParameters;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.ProductTypeSelectionField;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SubscriptionSelectionField;

public class CreateSubscriptionCSCForm extends CSCFormBase {

    /**
     * Field-injected, so it is set only after the constructor returns; the constructor may capture
     * it in lambdas that run later but must not call it directly.
     */
    @Inject
    private ProductSearchService productSearchService;

    @Inject
    private ProductContractsService productContractsService;

    @Inject
    public CreateSubscriptionCSCForm(CrmShell shell, ProductsService productsService) {
        super(shell);

        // Instance field initialisers have already run after super(shell), so the lists and
        // properties that createForm hands to the fields exist here.
        setForm(createForm());

        // Runs asynchronously with the given progress message; on success setAll replaces the type
        // choices, so a reload never leaves duplicates.
        shell.execute(ServiceInvocation.create(
                "Loading subscription types ...",
                () -> productsService.getProductTypesForCategoryByCategoryName("Subscriptions").execute()
        ).onSuccess(
                productTypes -> getProductTypes().setAll(productTypes)
        ));

        // Fires whenever the chosen type changes, including when it becomes null.
        productTypeProperty().addListener((InvalidationListener) it -> {
            ProductType productType = getProductType();
            // The old subscription belongs to the previous type, so it is cleared before the new
            // list arrives.
            setSubscription(null);
            if (productType != null) {
                shell.execute(ServiceInvocation.create(
                        "Loading subscriptions ...",
                        () -> {
                            // Only subscriptions with ACTIVE status are offered.
                            SearchClause inClause = SearchClauses.IN(ProductSearchParameters.PRODUCT_STATUS, Lists.newArrayList(ProductStatus.ACTIVE));
                            ProductSearch productSearch = new ProductSearch();
                            productSearch.getSearchClauses().add(inClause);
                            // The search is limited to the chosen type's id.
                            return productSearchService.searchSubscriptionsByCriteria(productSearch, productType.getId()).execute();
                        }
                ).onSuccess(
                        (ProductSearchResponse productSearchResponse) -> getSubscriptions().setAll(productSearchResponse.getProducts())
                ));
            } else {
                // With no type there is nothing to offer, so the list is emptied without a service
                // call.
                subscriptions.clear();
            }
        });

        // Index 1 is the second page, the PCD page from createForm, so contracts load each time
        // the wizard moves onto it, forward or back.
        getWizard().currentStepIndexProperty().addListener(it -> {
            if (getWizard().getCurrentStepIndex() == 1) {
                loadPCDs();
            }
        });
    }

    /**
     * Fetches the contracts this customer may take for the chosen type and replaces the PCD list
     * with them; a product type must be selected, since getProductType() is dereferenced.
     */
    private void loadPCDs() {
        PCDSearchRequest request = new PCDSearchRequest();
        request.setCustomerId(getCustomerId());
        request.setProductTypeId(getProductType().getId());
        getShell().execute(ServiceInvocation.create(
                "Loading available contracts ...",
                () -> productContractsService.getPCDsBySearchRequest(request).execute()
        ).onSuccess(getPcdInfoList()::setAll));
    }

    /**
     * Choices for the type field, filled by the constructor's load.
     */
    private final ObservableList<ProductType> productTypes = FXCollections.observableArrayList();

    public ObservableList<ProductType> getProductTypes() {
        return productTypes;
    }

    private final ObjectProperty<ProductType> productType = new SimpleObjectProperty<>(this, "productType");

    public ProductType getProductType() {
        return productType.get();
    }

    public ObjectProperty<ProductType> productTypeProperty() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType.set(productType);
    }

    /**
     * Choices for the subscription field, refilled or emptied on each type change.
     */
    private final ObservableList<Subscription> subscriptions = FXCollections.observableArrayList();

    public ObservableList<Subscription> getSubscriptions() {
        return subscriptions;
    }

    private final ObjectProperty<Subscription> subscription = new SimpleObjectProperty<>(this, "subscription");

    public Subscription getSubscription() {
        return subscription.get();
    }

    public ObjectProperty<Subscription> subscriptionProperty() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription.set(subscription);
    }

    // form definition

    public Form createForm() {
        // Page order matters: the step listener in the constructor expects the PCD page at index
        // 1.
        List<Page> pages = new ArrayList<>();
        pages.add(createSubscriptionPage());
        pages.add(createPCDPage());

        // The fields page is added only when additional or optional fields are configured at the
        // moment the form is built.
        if (hasFields()) {
            pages.add(createAdditionalAndOptionalFieldPage());
        }

        return Form.create()
                .withId("create.subscription.csc")
                .withCancellable(true)
                .withPages(pages);
    }

    private Page createSubscriptionPage() {
        return Page.create()
                .withId("subscription.page")
                .withTitle("Subscription")
                .withLabelWidth(180)
                .withSections(
                        createSubscriptionSection()
                );
    }

    private Section createSubscriptionSection() {

        // Both fields draw their choices from the shared lists and use the two properties as their
        // values, so a type pick here triggers the subscription reload.
        return Section.create()
                .withId("subscription.section")
                .withFields(
                        Lists.newArrayList(
                                ProductTypeSelectionField.create()
                                        .withId("product.type")
                                        .withLabel("Subscription Type")
                                        .withRequired(true)
                                        .withRequestingFocus(true)
                                        .withValueProperty(productTypeProperty())
                                        .withProductTypes(getProductTypes())
                                ,
                                SubscriptionSelectionField.create()
                                        .withId("subscription")
                                        .withLabel("Subscription")
                                        .withRequired(true)
                                        .withSubscriptions(subscriptions)
                                        .withValueProperty(subscriptionProperty())
                        )
                );
    }

}
