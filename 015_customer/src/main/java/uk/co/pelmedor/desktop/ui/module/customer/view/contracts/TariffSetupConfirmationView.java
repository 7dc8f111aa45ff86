/*
 * Builds the confirmation step's view by passing the injected shell to the FXML view base class
 * and exposes its controller with the concrete type.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.contracts;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class TariffSetupConfirmationView extends PelmedorFXMLView {

    @Inject
    public TariffSetupConfirmationView(CrmShell shell) {
        super(shell);
    }

    /**
     * Casts the presenter, so the loaded view's controller must be a
     * TariffSetupConfirmationController.
     */
    public TariffSetupConfirmationController getController() {
        return (TariffSetupConfirmationController) getPresenter();
    }
}
