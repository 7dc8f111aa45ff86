/*
 * Singleton toolbar for the market data module that adds nothing to CrmModuleToolBar. It gives
 * injection a concrete type bound to MarketDataModule, which MarketDataModuleView places on top.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmModuleToolBar;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

@Singleton
public class MarketDataToolBar extends CrmModuleToolBar<MarketDataModule> {

    @Inject
    public MarketDataToolBar(CrmShell shell, MarketDataModule module) {
        super(shell, module);
    }
}
