/*
 * Suggests broker agent companies by sending the typed text to the broker agent service, then
 * showing and sorting the returned companies by name.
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

import uk.co.pelmedor.crm.sales.management.client.BrokerAgentService;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgentCompany;
import uk.co.pelmedor.desktop.crmshell.CrmSearchField;
import uk.co.pelmedor.desktop.shell.DesertView;

public class BrokerAgentCompanySearchField extends CrmSearchField<BrokerAgentCompany> {

  @Inject private BrokerAgentService brokerAgentService;

  public BrokerAgentCompanySearchField() {
    setSuggestionProvider(
        request -> {
          try {
            // The typed text goes to the server search unchanged. An unsuccessful response or an
            // IOException yields the empty list below, so the popup falls back to the no-companies
            // placeholder.
            final Response<List<BrokerAgentCompany>> response =
                brokerAgentService.searchAgentCompanies(request.getUserText()).execute();

            if (response.isSuccessful()) {
              return response.body();
            }

          } catch (IOException e) {
            e.printStackTrace();
          }

          return Collections.emptyList();
        });

    setConverter(new SimpleStringConverter<>(BrokerAgentCompany::getName, ""));
    setMatcher((broker, searchText) -> StringUtils.startsWithIgnoreCase(broker.getName(),
        searchText));
    setComparator(Comparator.comparing(BrokerAgentCompany::getName));
    setPlaceholder(new DesertView("No broker agent companies found"));
    // Keeps the popup showing even when the search returns a single company, so that result is
    // still offered as a choice.
    setHidePopupWithSingleChoice(false);
  }
}
