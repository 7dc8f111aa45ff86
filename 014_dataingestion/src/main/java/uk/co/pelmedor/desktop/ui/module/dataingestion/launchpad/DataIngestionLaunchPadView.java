/*
 * Wraps the launch pad FXML as a singleton view; getController casts the base class presenter to
 * DateIngestionLaunchPadController, which throws ClassCastException if the presenter is another
 * type.
 */
package uk.co.pelmedor.desktop.ui.module.dataingestion.launchpad;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class DataIngestionLaunchPadView extends PelmedorFXMLView {

    @Inject
    public DataIngestionLaunchPadView(CrmShell shell) {
        super(shell);
    }

    public DateIngestionLaunchPadController getController() {
        return (DateIngestionLaunchPadController) getPresenter();
    }
}
