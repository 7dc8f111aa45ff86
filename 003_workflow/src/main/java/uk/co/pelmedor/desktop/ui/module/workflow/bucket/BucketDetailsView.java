/*
 * Content view whose presenter is the BucketDetailsController. The shell is handed to the base
 * view, and getController casts the presenter, so the cast throws if the view was loaded with
 * another controller type.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.bucket;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

/**
 * Content view to display the details of a bucket.
 */
@Singleton
public class BucketDetailsView extends PelmedorFXMLView {

    @Inject
    public BucketDetailsView(CrmShell shell) {
        super(shell);
    }

    public BucketDetailsController getController() {
        return (BucketDetailsController) getPresenter();
    }

}
