/*
 * Offers a search field over workflow tasks, labelled by task name. It fetches the full task list
 * from the workflow service whenever the typed text is not blank.
 */
package uk.co.pelmedor.desktop.crmshell.search;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;
import uk.co.pelmedor.desktop.crmshell.CrmSearchField;

public class TaskSearchField
        extends CrmSearchField<Task> {

    @Inject
    private WorkflowManagementServices workflowManagementServices;

    public TaskSearchField() {
        super();

        setConverter(new SimpleStringConverter<>(Task::getName));

        // Matching goes through the converter, so it tests the displayed name: typing "rev"
        // matches a task named "Review bill".
        setMatcher((result, text) -> StringUtils.startsWithIgnoreCase(getConverter().toString(result), text));
        setSuggestionProvider(request -> {
            String userText = request.getUserText();
            // Blank or empty text returns no suggestions and makes no service call.
            if (StringUtils.isNotBlank(userText)){
                List<Task> result = new ArrayList<>();
                try {
                    Response<List<Task>> response = workflowManagementServices.getAllTasks().execute();
                    // Failed responses and IOExceptions leave the list empty instead of
                    // propagating.
                    if (response.isSuccessful() && response.body() != null){
                        result.addAll(response.body());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }
            return Collections.emptyList();
        });

        setHidePopupWithSingleChoice(false);
    }
}
