/*
 * Lays out the workflow module with the toolbar on top and one active view in the center, chosen
 * by updateActiveView. The launch pad shows when the start page is requested. Otherwise the
 * display name picks a workflow or bucket session view, each created on first use and then reused.
 * A switch hides the old view instead of removing it. It moves the new view into this pane only if
 * it is not already a child.
 */
package uk.co.pelmedor.desktop.ui.module.workflow;

import com.google.inject.Inject;
import com.google.inject.Provider;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.desktop.crmshell.CrmModuleView;
import uk.co.pelmedor.desktop.ui.module.workflow.bucket.BucketSessionView;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.LaunchPadView;
import uk.co.pelmedor.desktop.ui.module.workflow.workflow.WorkflowSessionView;

public class WorkflowManagementModuleView extends CrmModuleView<WorkflowManagementModule> {

    /**
     * The view currently shown, kept so the next update can hide it.
     */
    private Node activeView;

    private final Provider<LaunchPadView> launchPadViewProvider;

    private final Provider<WorkflowSessionView> workflowSessionViewProvider;

    private final Provider<BucketSessionView> bucketSessionViewProvider;

    /**
     * Created lazily on first use, then reused for every later switch to that screen.
     */
    private WorkflowSessionView workflowSessionView;
    private BucketSessionView bucketSessionView;

    /**
     * Creates an instance of the module view.
     *
     */
    @Inject
    public WorkflowManagementModuleView(
            WorkflowManagementModule module
            , WorkflowToolBar toolBar
            , Provider<LaunchPadView> launchPadViewProvider
            , Provider<WorkflowSessionView> workflowSessionViewProvider
            , Provider<BucketSessionView> bucketSessionViewProvider) {
        super(module);
        this.launchPadViewProvider = launchPadViewProvider;
        this.workflowSessionViewProvider = workflowSessionViewProvider;
        this.bucketSessionViewProvider = bucketSessionViewProvider;

        setTop(toolBar);

        // Runs only after the providers are stored, because updateActiveView calls them.
        updateActiveView("initial update from constructor");
    }

    @Override
    protected void refreshStartPage() {
        super.refreshStartPage();
        launchPadViewProvider.get().getController().refresh();
    }

    @Override
    protected void updateActiveView(String reason) {
        super.updateActiveView(reason);

        if (activeView != null) {
            // Unmanaged and invisible, the old view takes no layout space but stays in the scene
            // graph for reuse.
            activeView.setManaged(false);
            activeView.setVisible(false);
        }

        if (isShowStartPage()) {
            activeView = launchPadViewProvider.get().getView();
        }
        else if (getDisplay() != null) {
            // A display name matching neither session screen, such as UNKNOWN_SESSION, leaves
            // activeView as the previous view, which is shown again below.
            switch (getDisplay()) {
                case WorkflowManagementModule.WORKFLOW_SESSION:
                    if (workflowSessionView == null) {
                        workflowSessionView = workflowSessionViewProvider.get();
                    }
                    activeView = workflowSessionView;
                    break;
                case WorkflowManagementModule.BUCKET_SESSION:
                    if (bucketSessionView == null) {
                        bucketSessionView = bucketSessionViewProvider.get();
                    }
                    activeView = bucketSessionView;
                    break;

            }
        }

        if (!getChildren().contains(activeView)) {
            // A JavaFX node can have only one parent, so a view still inside another Pane is
            // detached before it is placed in the center.
            if (activeView.getParent() != null) {
                Parent parent = activeView.getParent();
                if (parent instanceof Pane) {
                    ((Pane)parent).getChildren().remove(activeView);
                }
            }
            setCenter(activeView);
            StackPane.setAlignment(activeView, Pos.TOP_CENTER);
        }
        activeView.setManaged(true);
        activeView.setVisible(true);

        // Focus is requested on a later run of the FX thread, after this change is laid out; the
        // lambda reads the field then, so a newer active view gets the focus.
        Platform.runLater(() -> activeView.requestFocus());
    }
}
