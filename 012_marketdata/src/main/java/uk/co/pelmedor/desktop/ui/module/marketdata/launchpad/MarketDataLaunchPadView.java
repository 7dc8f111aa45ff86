/*
 * Provides the market data launch pad as one injected view that hands the shell to its base FXML
 * view and returns the presenter typed as MarketDataLaunchPadController.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.launchpad;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class MarketDataLaunchPadView extends PelmedorFXMLView {

    @Inject
    public MarketDataLaunchPadView(CrmShell shell) {
        super(shell);
    }

    public MarketDataLaunchPadController getController() {
        // The cast throws ClassCastException if the presenter has another type.
        return (MarketDataLaunchPadController) getPresenter();
    }

}
