/*
 * Single shared launch-pad view built on the FXML view base. getController returns its presenter
 * cast to LaunchPadController, so that presenter must be of that type.
 */
package uk.co.pelmedor.desktop.ui.module.workflow.launchpad;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class LaunchPadView extends PelmedorFXMLView {

    @Inject
    public LaunchPadView(CrmShell shell) {
        super(shell);
    }

    public LaunchPadController getController() {
        return (LaunchPadController) getPresenter();
    }
}
