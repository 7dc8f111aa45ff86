/*
 * Loads the FXML view for the new-tariff step and returns its presenter, cast to
 * TariffSetupNewTariffController, from getController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.contracts;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class TariffSetupNewTariffView extends PelmedorFXMLView
{

    @Inject
    public TariffSetupNewTariffView(final CrmShell shell)
    {
        super(shell);
    }

    public TariffSetupNewTariffController getController()
    {
        return (TariffSetupNewTariffController) super.getPresenter();
    }
}
