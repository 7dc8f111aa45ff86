/*
 * Supplies tag suggestions by fetching every tag from the workflow service whenever the user has
 * typed non-blank text. The typed text is not sent, so any non-blank input gets the same full
 * list.
 */
package uk.co.pelmedor.desktop.crmshell.search;

import com.dlsc.gemsfx.SearchField;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import uk.co.pelmedor.crm.workflow.management.model.Tag;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;

public class TaskTagsSuggestionProvider
        implements Callback<SearchField.SearchFieldSuggestionRequest, Collection<Tag>> {

    @Inject
    private WorkflowManagementServices workflowManagementServices;

    @Override
    public List<Tag> call(SearchField.SearchFieldSuggestionRequest request) {
        String userText = request.getUserText();
        if (StringUtils.isNotBlank(userText)){
            List<Tag> result = new ArrayList<>();
            try {
                Response<List<Tag>> response = workflowManagementServices.getAllTags().execute();
                // An unsuccessful response, a null body or an IOException leave the new list
                // empty.
                if (response.isSuccessful()){
                    List<Tag> body = response.body();

                    if (body != null){
                        result.addAll(body);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
        return Collections.emptyList();
    }
}
