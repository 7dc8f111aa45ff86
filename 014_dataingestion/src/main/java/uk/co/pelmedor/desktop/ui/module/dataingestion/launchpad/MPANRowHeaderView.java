/*
 * Wraps the row header FXML without a Singleton annotation; getController casts the base class
 * presenter to MPANRowHeaderController.
 */
package uk.co.pelmedor.desktop.ui.module.dataingestion.launchpad;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class MPANRowHeaderView extends PelmedorFXMLView {

    @Inject
    public MPANRowHeaderView(CrmShell shell) {
        super(shell);
    }

    public MPANRowHeaderController getController() {
        return (MPANRowHeaderController) super.getPresenter();
    }
}
