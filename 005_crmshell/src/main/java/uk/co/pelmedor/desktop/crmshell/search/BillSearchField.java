/*
 * Offers a customer's bills as search suggestions. Each request fetches every bill for the
 * currently set customer from the billing service, and bill titles are used for display, matching
 * and sorting. The customer property feeds the request and also drives the enabled state, so the
 * field stays disabled until a customer is set.
 */
package uk.co.pelmedor.desktop.crmshell.search;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.CrmSearchField;
import uk.co.pelmedor.desktop.shell.DesertView;

public class BillSearchField extends CrmSearchField<Bill> {

  @Inject private BillingServices billingServices;
  private final ObjectProperty<CustomerLite> customer =
      new SimpleObjectProperty<>(this, "customer");

  public BillSearchField() {
    setSuggestionProvider(
        request -> {
          try {
            // The bill service takes the customer's id; the typed text is matched against the bill
            // titles by the matcher below.
            final String customerId = getCustomer().getId();
            // The call runs synchronously. A non-successful status and an IOException both end in
            // the empty list below, so a failed lookup just shows no bills.
            final Response<List<Bill>> response =
                 billingServices.getCustomerBills(customerId).execute();

            if (response.isSuccessful()) {
              return response.body();
            }

          } catch (IOException e) {
            e.printStackTrace();
          }

          return Collections.emptyList();
        });

    setConverter(new SimpleStringConverter<>(Bill::getTitle, ""));
    // A bill matches when its title starts with the typed text, ignoring case, so typing "gas"
    // matches "Gas quarterly" but not "Quarterly gas".
    setMatcher((bill, searchText) -> StringUtils.startsWithIgnoreCase(bill.getTitle(),
        searchText));
    setComparator(Comparator.comparing(Bill::getTitle));
    setPlaceholder(new DesertView("No bills found"));
    setHidePopupWithSingleChoice(false);

    // The field is only usable once a customer has been set.
    disableProperty().bind(customer.isNull());
  }

  public CustomerLite getCustomer() {
    return customer.get();
  }

  public ObjectProperty<CustomerLite> customerProperty() {
    return customer;
  }

  public void setCustomer(final CustomerLite customer) {
    this.customer.set(customer);
  }
}
