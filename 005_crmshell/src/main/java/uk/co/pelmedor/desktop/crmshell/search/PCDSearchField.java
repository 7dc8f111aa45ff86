/*
 * Base for PCD search fields that differ only in the product type id their subclasses return. Each
 * search builds a request from the set meter's profile class and current GSP group id, the set
 * customer's id and that product type id, then sends it to the product contracts service. Any
 * result whose definition id is in the exclusion list is dropped. Both meter and customer must be
 * set before suggestions are requested, since the provider reads them without checks.
 */
package uk.co.pelmedor.desktop.crmshell.search;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import uk.co.pelmedor.crm.common.entities.SearchClause;
import uk.co.pelmedor.crm.common.entities.SearchClauses;
import uk.co.pelmedor.crm.contract.management.model.PCDInfo;
import uk.co.pelmedor.crm.contract.management.model.PCDSearchRequest;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearch;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearchParameters;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.CrmSearchField;
import uk.co.pelmedor.desktop.shell.DesertView;

public abstract class PCDSearchField extends CrmSearchField<PCDInfo> {

  @Inject private ProductContractsService productContractsService;

  /**
   * Definition ids to hide from results. Callers fill it through getExcludedPcdList, which returns
   * this live list rather than a copy.
   */
  private final List<String> excludedPcdList = new ArrayList<>();

  private final ObjectProperty<CustomerLite> customer =
      new SimpleObjectProperty<>(this, "customer");

  private final ObjectProperty<ElectricityMeter> meter =
      new SimpleObjectProperty<>(this, "meter");

  protected PCDSearchField() {
    setSuggestionProvider(
        request -> {
          try {
            final PCDSearchRequest pcdSearchRequest = new PCDSearchRequest();
            // Meter values and the customer id are read on every request, so changing either
            // property affects the next search.
            final ElectricityMeter meter = getMeter();
            final String profileClass = meter.getProfileClass();
            pcdSearchRequest.setProfileClass(profileClass);
            pcdSearchRequest.setGspGroupId(getMeter().getCurrentGspGroupId());
            pcdSearchRequest.setCustomerId(getCustomer().getId());
            pcdSearchRequest.setProductTypeId(getProductTypeId());
            final Response<List<PCDInfo>> response =
                productContractsService.getPCDsBySearchRequest(pcdSearchRequest).execute();

            if (response.isSuccessful()) {
              final List<PCDInfo> body = response.body();
              if (body != null) {
                // For example, with the exclusion list holding "P1" and a response of P1 and P2,
                // only P2 is suggested.
                body.removeIf(info -> getExcludedPcdList().contains(info.getProductContractDefinitionId()));
              }
              return body;
            }

          } catch (IOException e) {
            e.printStackTrace();
          }

          return Collections.emptyList();
        });

    setConverter(new SimpleStringConverter<>(PCDInfo::getName, ""));
    // Names are matched by case-insensitive prefix; the same name is shown by the converter and
    // used for sorting.
    setMatcher((tariff, searchText) -> StringUtils.startsWithIgnoreCase(tariff.getName(),
        searchText));
    setComparator(Comparator.comparing(PCDInfo::getName));
    setPlaceholder(new DesertView("No products found"));
    setHidePopupWithSingleChoice(false);
  }

  public List<String> getExcludedPcdList() {
    return excludedPcdList;
  }

  /**
   * Supplied by each subclass and sent as the request's product type id.
   */
  protected abstract String getProductTypeId();

  public CustomerLite getCustomer() {
    return customer.get();
  }

  public ObjectProperty<CustomerLite> customerProperty() {
    return customer;
  }

  public void setCustomer(final CustomerLite customer) {
    this.customer.set(customer);
  }

  public ElectricityMeter getMeter() {
    return meter.get();
  }

  public ObjectProperty<ElectricityMeter> meterProperty() {
    return meter;
  }

  public void setMeter(final ElectricityMeter meter) {
    this.meter.set(meter);
  }

  /**
   * Builds a product search with one clause that limits product status to ACTIVE or APPROVED. The
   * method is final, so subclasses use it as is.
   */
  protected final ProductSearch createProductSearch() {
    SearchClause inClause =
        SearchClauses.IN(
            ProductSearchParameters.PRODUCT_STATUS,
            List.of(ProductStatus.ACTIVE, ProductStatus.APPROVED));
    final ProductSearch productSearch = new ProductSearch();
    productSearch.getSearchClauses().add(inClause);
    return productSearch;
  }
}
