/*
 * Injected singleton that hosts the gas tariff overview FXML view and hands out its presenter,
 * cast to GasTariffOverviewController, for GasTariffSession to wire sidebar actions.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.gas;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class GasTariffOverviewView
        extends PelmedorFXMLView {

    @Inject
    public GasTariffOverviewView(CrmShell shell) {
        super(shell);
    }

    public GasTariffOverviewController getController() {
        return (GasTariffOverviewController) getPresenter();
    }
}
