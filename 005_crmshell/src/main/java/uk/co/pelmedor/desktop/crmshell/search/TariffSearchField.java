/*
 * Offers a search field that suggests electricity tariffs whose status is active or approved. Each
 * suggestion request makes one blocking call to the injected product search service, sending a
 * fresh status filter built by createProductSearch. The request's typed text is not sent, so the
 * service gets the same filter for any input, and the text reaches only the prefix matcher on
 * tariff names. Suggestions are shown and sorted by name.
 */
package uk.co.pelmedor.desktop.crmshell.search;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import uk.co.pelmedor.crm.common.entities.SearchClause;
import uk.co.pelmedor.crm.common.entities.SearchClauses;
import uk.co.pelmedor.crm.product.management.client.ProductSearchService;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.crm.product.management.model.ProductSearchResponse;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.TariffLite;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearch;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearchParameters;
import uk.co.pelmedor.desktop.crmshell.CrmSearchField;
import uk.co.pelmedor.desktop.shell.DesertView;

public class TariffSearchField extends CrmSearchField<TariffLite> {

    /**
     * Set by field injection after the constructor runs; the suggestion lambda reads it only when
     * a request arrives, so it is still null if a request comes before injection.
     */
    @Inject
    private ProductSearchService productSearchService;

    public TariffSearchField() {
        setSuggestionProvider(request -> {
            try {
                // execute() runs the HTTP call synchronously on whatever thread asks for
                // suggestions.
                Response<ProductSearchResponse<TariffLite>> response = productSearchService.searchElectricityTariffsByCriteria(createProductSearch()).execute();
                // An unsuccessful response, a null body or an IOException all end in the empty
                // list below, so the field shows its placeholder instead of failing.
                if (response.isSuccessful()) {
                    ProductSearchResponse<TariffLite> searchResponse = response.body();
                    if (searchResponse != null) {
                        return searchResponse.getProducts();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return Collections.emptyList();
        });

        // Tariffs are labelled by name, and the second argument gives the text used when the value
        // is null.
        setConverter(new SimpleStringConverter<>(Product::getName, ""));

        // Match the user input against the start of the tariff name.
        setMatcher((tariff, searchText) -> StringUtils.startsWithIgnoreCase(tariff.getName(), searchText));

        // Comparator.comparing calls compareTo on the names, so a tariff with a null name would
        // throw NullPointerException during sorting.
        setComparator(Comparator.comparing(Product::getName));

        setPlaceholder(new DesertView("No tariffs found"));
        setHidePopupWithSingleChoice(false);
    }

    /**
     * Builds a new search on each call with one IN clause on product status, in effect status IN
     * (ACTIVE, APPROVED). It is final, so subclasses can call it but not override it.
     */
    protected final ProductSearch createProductSearch() {
        SearchClause inClause = SearchClauses.IN(ProductSearchParameters.PRODUCT_STATUS,
                List.of(ProductStatus.ACTIVE, ProductStatus.APPROVED));

        ProductSearch productSearch = new ProductSearch();
        productSearch.getSearchClauses().add(inClause);

        return productSearch;
    }

}
