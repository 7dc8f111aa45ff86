/*
 * A strip cell for the module's session toolbar that sets its icon from the session's model object
 * each time the cell's item changes. A Bucket gets the bucket icon and a Workflow gets the
 * workflow icon.
 */
package uk.co.pelmedor.desktop.ui.module.workflow;

import jakarta.inject.Inject;

import javafx.beans.Observable;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.workflow.management.model.Bucket;
import uk.co.pelmedor.crm.workflow.management.model.Workflow;
import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.SessionStripCell;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class WorkflowSessionStripCell extends SessionStripCell<Session<?,?>> {

    @Inject
    public WorkflowSessionStripCell(WorkflowManagementModule module) {
        super(module);

        itemProperty().addListener((Observable o) -> {
            Session<?,?> item = getItem();
            // The instanceof test already rejects null; for null or any other session type this
            // listener changes nothing.
            if  (item instanceof WorkflowBaseSession<?,?>
                    && item != null) {
                WorkflowBaseSession<?, ?> session = (WorkflowBaseSession<?, ?>) item;
                Object modelObject = session.getModelObject();
                if (modelObject instanceof Bucket) {
                    setIcon(new FontIcon(CrmIcon.BUCKET));
                }
                else if (modelObject instanceof Workflow) {
                    setIcon(new FontIcon(CrmIcon.WORKFLOW));
                }
            }
        });
    }
}
