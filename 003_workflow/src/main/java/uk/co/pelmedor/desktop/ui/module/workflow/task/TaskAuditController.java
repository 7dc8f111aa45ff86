/*
 * Holds the task whose audit trail is shown and passes it to the audit trail pane. Once the FXML
 * fields are injected, initialize binds the pane's audited entity to the task property, so each
 * later setTask call reaches the pane with no further wiring.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.task;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import uk.co.pelmedor.crm.audit.trail.services.client.AuditTrailServices;
import uk.co.pelmedor.crm.workflow.management.model.Task;
import uk.co.pelmedor.desktop.crmshell.AuditTrailSectionPane;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

@Singleton
public class TaskAuditController implements Initializable {

    @FXML
    private AuditTrailSectionPane<Task> auditTrailSectionPane;
    @Inject
    private CrmShell shell;
    @Inject
    private AuditTrailServices auditTrailServices;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // This is a one-way binding, so the pane's audited-entity property can no longer be set
        // directly. It follows every task change, including a change to null.
        auditTrailSectionPane.auditedEntityProperty().bind(taskProperty());
    }

    private final ObjectProperty<Task> task = new SimpleObjectProperty<>(this, "task");

    public Task getTask() {
        return task.get();
    }

    public ObjectProperty<Task> taskProperty() {
        return task;
    }

    public void setTask(Task task) {
        this.task.set(task);
    }

}
