/*
 * Content view whose presenter is the BucketOverviewController. The shell is handed to the base
 * view, and getController casts the presenter, so the cast throws if the view was loaded with
 * another controller type.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.bucket;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

/**
 * Content view to display an overview of a bucket.
 */
@Singleton
public class BucketOverviewView extends PelmedorFXMLView {

    @Inject
    public BucketOverviewView(CrmShell shell) {
        super(shell);
    }

    public BucketOverviewController getController() {
        return (BucketOverviewController) getPresenter();
    }

}
