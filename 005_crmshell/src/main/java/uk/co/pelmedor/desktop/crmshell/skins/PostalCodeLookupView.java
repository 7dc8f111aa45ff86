/*
 * Offers a postcode field that looks up addresses from the address hub as the user types and
 * exposes the chosen one through the selectedAddress property. An anonymous omnibox service sends
 * the field's text to the hub and turns each returned SummarizedAddress into a search result
 * showing its flat address and a UDPRN badge. It reports HTTP failures to the shell. Picking a
 * result stores the address and writes its postcode back into the field, and text in the omnibox
 * filter field narrows the shown results.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import com.dlsc.retrofitfx.HttpStatusCode;

import jakarta.inject.Inject;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import uk.co.pelmedor.common.javafx.components.HttpError;
import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.address.hub.service.client.AddressHubServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.view.autocomplete.OmniBoxService;
import uk.co.pelmedor.desktop.crmshell.view.autocomplete.OmniBoxTextField;
import uk.co.pelmedor.desktop.crmshell.view.autocomplete.SearchContext;
import uk.co.pelmedor.desktop.crmshell.view.autocomplete.SearchResult;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class PostalCodeLookupView extends VBox {

    /**
     * Filled by field injection, which happens after the constructor returns; the constructor
     * never calls them, and they are only used later inside search.
     */
    @Inject private AddressHubServices addressHUBService;
    @Inject private CrmShell shell;
    
    private final OmniBoxTextField postcodeField;
    
    public PostalCodeLookupView() {
        getStyleClass().add("address-view");

        setFillWidth(true);
        
        // Build the omnibox service for address lookup
        OmniBoxService<SummarizedAddress> service = new OmniBoxService<>() {
            
            @Override public String getServiceName() {
                return "Address HUB Lookup";
            }

            // Queries with the postcode field's current text, not the pattern argument; blank text
            // gives an empty list without any request.
            @Override public List<SearchResult<SummarizedAddress>> search(SearchContext ctx, String pattern) {
                try {
                    String text = postcodeField.getText();
                    if (StringUtils.isBlank(text)) {
                        return Collections.emptyList();
                    }

                    // Query the Address HUB for the given input text and return the search results
                    // as SearchResults
                    Response<List<SummarizedAddress>> response = addressHUBService.lookup(text).execute();
                    
                    // execute runs the call synchronously on the calling thread; on a non-success
                    // status the error is reported and control falls through to the final empty
                    // list.
                    if (!response.isSuccessful()) {
                        // try-with-resources closes the error body once read. UI updates are
                        // posted with Platform.runLater so they run on the FX application thread.
                        // With a body, an HttpError carrying the status and body text is added to
                        // the shell; without one, a plain error dialog is shown.
                        try (ResponseBody responseBody = response.errorBody()) {
                            if (responseBody != null) {
                                String errorMessage = responseBody.string();
                                int code = response.code();
                                HttpStatusCode httpStatusCode = HttpStatusCode.fromStatusCode(code);
                
                                Platform.runLater(() -> shell.getHttpErrors().add(
                                                new HttpError(httpStatusCode,
                                                        "An error occurred while loading search results from address HUB.",
                                                        errorMessage)));
                            } else {
                                Platform.runLater(() -> shell
                                        .showError("Error",
                                                "An error occurred while loading search results from address HUB."));
                            }
                        }
                    } else {
                        // A null body on success also ends in the empty list.
                        List<SummarizedAddress> body = response.body();
                        if (body != null) {
                            return body.stream().map(address -> new SearchResult<SummarizedAddress>(address) {
                                            @Override public String getText() {
                                                String flatAddress = getValue().getFlatAddress();
                                                // A missing flat address is shown as empty text
                                                // instead of null.
                                                return Objects.requireNonNullElse(flatAddress, "");
                                            }
                                            
                                            @Override
                                            public Node getIcon() {
                                                SummarizedAddress value = getValue();
                                                String udprn = value.getUdprn();
                                                // Results with a non-blank UDPRN get a small styled
                                                // label as their icon; the others return null and
                                                // show no icon.
                                                if (StringUtils.isNotBlank(udprn)) {
                                                    Label label = new Label();
                                                    label.getStyleClass().add("udprn");
                                                    label.setText("UDPRN");
                                                    return label;
                                                } else {
                                                    return null;
                                                }
                                            }

                            }).collect(Collectors.toList());
                        }
                    }
                } catch(Exception ignored) { }
                
                // Reached after an error response, a null success body, or any exception from the
                // lookup, which is swallowed; all of these give no results.
                return Collections.emptyList();
            }
        };
        
        postcodeField = new OmniBoxTextField();
        // The omnibox does not copy the result text into the field. The selection listener below
        // writes only the postcode, so the field keeps holding a postcode such as AB1 2CD rather
        // than a full address.
        postcodeField.setUpdateFieldWithSelectedResult(false);
        postcodeField.getOmniBoxServices().add(service);
        postcodeField.setPromptText("Example: AB1 2CD");

        postcodeField.getOmniBox().selectedSearchResultProperty().addListener(it -> {
            SearchResult<?> result = postcodeField.getOmniBox().getSelectedSearchResult();
            if (result == null) {
                setSelectedAddress(null);
            } else {
                // The only service added here produces SummarizedAddress values, which this cast
                // relies on.
                SummarizedAddress address = (SummarizedAddress) result.getValue();
                setSelectedAddress(address);
                postcodeField.setText(address.getBsAddressStructure().getPostCode());
            }
        });
        
        UIUtil.delegateFocus(this, postcodeField);
        
        // Make it possible to filter the address list by tokens by user
        // in the address field
        TextField filterField = postcodeField.getOmniBox().getFilterField();
        // Each filter edit installs a new predicate that keeps results whose flat address line
        // contains any of the space-separated tokens, ignoring case; for "high 12", an address
        // containing "HIGH" or "12" stays.
        filterField.textProperty().addListener(it -> {
            postcodeField.getOmniBox().setResultFilter(result -> {
                SummarizedAddress address = (SummarizedAddress) result.getValue();
                return StringUtils.containsAnyIgnoreCase(address.getFlatAddressLine(), filterField.getText().split(" "));
            });
        });
        
        getChildren().setAll(postcodeField);
        
        // Keeps the field in step when the property is set from outside; the null check skips
        // addresses that have no address structure.
        selectedAddress.addListener(it -> {
            SummarizedAddress selectedAddress = getSelectedAddress();
            if (selectedAddress != null && selectedAddress.getBsAddressStructure() != null) {
                postcodeField.setText(selectedAddress.getBsAddressStructure().getPostCode());
            }
        });
    }

    /**
     * Initialised before the constructor body runs, as all field initialisers are, so the
     * constructor can attach its listener even though this declaration comes later.
     */
    private final ObjectProperty<SummarizedAddress> selectedAddress = new SimpleObjectProperty<>(this, "selectedAddress");

    public final ObjectProperty<SummarizedAddress> selectedAddressProperty() {
        return this.selectedAddress;
    }

    public final void setSelectedAddress(SummarizedAddress address) {
        this.selectedAddressProperty().set(address);
    }

    public final SummarizedAddress getSelectedAddress() {
        return this.selectedAddressProperty().get();
    }
}
