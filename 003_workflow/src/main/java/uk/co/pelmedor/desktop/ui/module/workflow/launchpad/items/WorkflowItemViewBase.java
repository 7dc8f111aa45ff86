/*
 * Root of the launch-pad card views: it is an AdvancedItemView with Status as its status type,
 * holds the LaunchPadController that subclasses use for counters and actions, and always hides the
 * status label.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad.items;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.ui.module.workflow.launchpad.LaunchPadController;

public abstract class WorkflowItemViewBase<T> extends AdvancedItemView<T, Status> {

    private final LaunchPadController launchPadController;

    public WorkflowItemViewBase(final LaunchPadController launchPadController) {
        this.launchPadController = launchPadController;

        getStyleClass().add("workflow-item-view");

        setStatusLabelStrategy(StatusLabelStrategy.ALWAYS_HIDE);
    }

    public final LaunchPadController getLaunchPadController() {
        return launchPadController;
    }
}
