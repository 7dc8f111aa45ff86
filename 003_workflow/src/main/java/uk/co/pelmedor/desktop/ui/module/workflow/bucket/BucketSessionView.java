/*
 * Session view for buckets that always shows the module's selected bucket session and carries its
 * own style class for stylesheets.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.bucket;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.workflow.BucketSession;
import uk.co.pelmedor.desktop.ui.module.workflow.WorkflowManagementModule;

/**
 * A view to display a bucket with tasks assigned to it.
 */
@Singleton
public class BucketSessionView extends SessionView<BucketSession> {

    @Inject
    public BucketSessionView(CrmShell shell, WorkflowManagementModule module) {
        super(shell);
        // The property is bound rather than set, so selecting another bucket in the module
        // switches this view. A bound JavaFX property throws if it is set directly, so changes
        // must go through the module.
        sessionProperty().bind(module.selectedBucketSessionProperty());
        getStyleClass().add("bucket-session-view");
    }
}
