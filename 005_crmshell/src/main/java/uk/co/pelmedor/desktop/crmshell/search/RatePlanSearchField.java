/*
 * Suggests rate plans found by the broker agent service's rate plan search on the typed text.
 * Plans are shown and sorted by name, with no placeholder for an empty result.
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

import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.crm.sales.management.client.BrokerAgentService;
import uk.co.pelmedor.desktop.crmshell.CrmSearchField;

public class RatePlanSearchField extends CrmSearchField<RatePlanLite> {

  @Inject private BrokerAgentService brokerAgentService;

  public RatePlanSearchField() {
    setSuggestionProvider(request -> {

      try {
        // A failed status or an IOException falls through to the empty list.
        final Response<List<RatePlanLite>> response =
            brokerAgentService.searchRatePlan(request.getUserText()).execute();

        if (response.isSuccessful()) {
          return response.body();
        }

      } catch (IOException e) {
        e.printStackTrace();
      }

      return Collections.emptyList();
    });

    setConverter(new SimpleStringConverter<>(RatePlanLite::getName, ""));
    // Matching compares the typed prefix with the converter's text, which is the plan name, or the
    // empty string for a null plan.
    setMatcher((ratePlan, searchText) -> StringUtils.startsWithIgnoreCase(getConverter().toString(ratePlan),
        searchText));
    setComparator(Comparator.comparing(RatePlanLite::getName));
    setPlaceholder(null);
    setHidePopupWithSingleChoice(false);
  }
}
