/*
 * Lets the user pick several workflow tasks as tags. Once any non-blank text is typed, every task
 * is fetched from the workflow service. Task names serve as the display text and are used for
 * prefix matching.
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
import uk.co.pelmedor.desktop.crmshell.CrmTagsField;

public class MultipleTasksSearchField extends CrmTagsField<Task> {

  @Inject private WorkflowManagementServices workflowManagementServices;

  public MultipleTasksSearchField() {
    setConverter(new SimpleStringConverter<>(Task::getName));
    setMatcher(
        (result, text) -> StringUtils.startsWithIgnoreCase(getConverter().toString(result), text));
    setSuggestionProvider(
        request -> {
          final String userText = request.getUserText();
          if (StringUtils.isNotBlank(userText)) {
            final List<Task> result = new ArrayList<>();

            try {
              // The typed text is not sent to the service. It only decides whether the call
              // happens, so each non-blank request fetches the full task list.
              final Response<List<Task>> response =
                  workflowManagementServices.getAllTasks().execute();
              if (response.isSuccessful()) {
                result.addAll(response.body());
              }
            } catch (IOException e) {
              e.printStackTrace();
            }

            // Unsuccessful responses and IOExceptions leave this list empty.
            return result;
          } else {
            return Collections.emptyList();
          }
        });

    setHidePopupWithSingleChoice(false);
  }
}
