/*
 * Shows a template-driven form for one workflow task and sends the filled-in JSON to the workflow
 * management service. The caller sets the task id with setTaskId before the form is submitted.
 * submitFormResult then sends that id, the template id and the result, and reports the outcome
 * through the shell.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.forms;

import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.gson.JsonObject;

import jakarta.inject.Inject;

import uk.co.pelmedor.crm.workflow.management.service.client.WorkflowManagementServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.view.TemplateFormView;

public class WorkflowFormView extends TemplateFormView {

    private String taskId;
    @Inject
    private WorkflowManagementServices workflowManagementServices;

    @Inject
    public WorkflowFormView(CrmShell shell) {
        setTemplateName("Getting Workflow Form...");
        showShadowProperty().bind(shell.showShadowProperty());
    }

    @Override
    protected void submitFormResult(JsonObject result) {
        // The blocking Retrofit execute() runs inside the shell's invocation. A failure shows a
        // warning with the error's text; otherwise the response is shown as information.
        getShell().execute(
                        ServiceInvocation.create("Running script ...", () -> workflowManagementServices.submitForm(taskId, getTemplateId(), result.toString()).execute()))
                .whenComplete((response, error) -> {
                    if (error != null) {
                        getShell().showWarning("Error", String.valueOf(error));
                    } else {
                        getShell().showInformation("Success", response);
                    }
                });
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
