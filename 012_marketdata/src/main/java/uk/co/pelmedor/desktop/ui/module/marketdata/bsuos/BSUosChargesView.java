/*
 * A singleton FXML view for the BSUoS page that gets the shell by injection and casts its
 * presenter to the page controller.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.bsuos;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class BSUosChargesView extends PelmedorFXMLView {

    @Inject
    public BSUosChargesView(CrmShell shell) {
        super(shell);
    }

    public BSUosChargesController getController() {
        // The cast throws ClassCastException if the presenter is of any other type.
        return (BSUosChargesController) getPresenter();
    }
}
