/*
 * Provides the volume screen as one injected view that passes the shell to its base FXML view and
 * returns the presenter typed as VolumeController.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.charges;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class VolumeView extends PelmedorFXMLView {

    @Inject
    public VolumeView(CrmShell shell) {
        super(shell);
    }

    public VolumeController getController() {
        return (VolumeController) getPresenter();
    }
}
