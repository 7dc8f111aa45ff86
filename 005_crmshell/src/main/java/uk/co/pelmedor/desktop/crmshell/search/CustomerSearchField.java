/*
 * Searches customers on the server as the user types and shows each result through an injected
 * list cell. The result's first display line, taken from the injected util, serves as its text.
 * Blank input returns no suggestions and makes no server call.
 */
package uk.co.pelmedor.desktop.crmshell.search;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.BasicQuerySearchResults;
import uk.co.pelmedor.desktop.crmshell.CrmSearchField;
import uk.co.pelmedor.desktop.crmshell.CustomerSearchResultListCell;
import uk.co.pelmedor.desktop.crmshell.util.BasicQuerySearchResultsUtil;

public class CustomerSearchField extends CrmSearchField<BasicQuerySearchResults> {

  @Inject private UserServices userServices;
  @Inject private BasicQuerySearchResultsUtil basicQuerySearchResultsUtil;
  @Inject private Provider<CustomerSearchResultListCell> customerSearchResultListCellProvider;

  public CustomerSearchField() {
    // The Provider is asked for a cell every time the list view creates one.
    setCellFactory(listView -> customerSearchResultListCellProvider.get());

    // Lambda so the injected util is resolved on use, not during construction.
    setConverter(new SimpleStringConverter<>(result -> basicQuerySearchResultsUtil.getLine1(result)));

    // Matching uses the same line the converter shows, so the typed prefix is compared with
    // exactly what the user sees.
    setMatcher((result, text) -> StringUtils.startsWithIgnoreCase(getConverter().toString(result), text));

    setSuggestionProvider(request -> {
      final String userText = request.getUserText();
      if (StringUtils.isNotBlank(userText)) {
        final List<BasicQuerySearchResults> result = new ArrayList<>();

        try {
          // On success the body is copied into the fresh list. On failure or IOException that list
          // stays empty.
          final Response<List<BasicQuerySearchResults>> response = userServices.searchV2(userText).execute();
          if (response.isSuccessful()) {
            result.addAll(response.body());
          }
        } catch (IOException e) {
          e.printStackTrace();
        }

        return result;
      } else {
        return Collections.emptyList();
      }
    });

    setHidePopupWithSingleChoice(false);
  }
}
