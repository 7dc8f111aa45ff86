/*
 * Registers the market data area as a singleton shell module with its title, order, icon and
 * stylesheet. Each screen method sets a screen key, and MarketDataModuleView switches on these
 * same strings, so a key must match exactly to show anything. showLaunchPad sets the start-page
 * flag instead, which the view checks before the key. createView fetches the singleton view from
 * the shell's injection context.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata;

import jakarta.inject.Singleton;

import java.util.List;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.desktop.crmshell.CrmModule;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class MarketDataModule extends CrmModule<MarketDataModule> {

    public MarketDataModule() {
        super("Market Data Portal", "Market Data");
    }

    @Override
    public int getOrder() {
        return 100;
    }

    @Override
    public Ikon getIkon() {
        return CrmIcon.MODULE_MARKET_DATA;
    }

    @Override
    public List<String> getModuleStylesheets() {
        // The stylesheet is resolved relative to this class's package.
        return List.of(MarketDataModule.class.getResource("marketdata.css").toExternalForm());
    }

    public void showWeather() {
        setScreen("weather");
    }

    public void showBSUOS() {
        setScreen("bsuos");
    }

    /**
     * The view throws UnsupportedOperationException for the "renewables" key, as it does for
     * "dcc".
     */
    public void showRenewables() {
        setScreen("renewables");
    }

    public void showCharges() {
        setScreen("charges");
    }

    public void showCarbon() {
        setScreen("carbon");
    }

    public void showNews() {
        setScreen("news");
    }

    public void showWholesale() {
        setScreen("wholesale");
    }

    public void showSystem() {
        setScreen("system");
    }

    @Override
    public void showLaunchPad() {
        setShowStartPage(true);
    }
    public void showDcc() {
        setScreen("dcc");
    }

    @Override
    public boolean isImplemented() {
        return true;
    }

    @Override
    public MarketDataModuleView createView() {
        // Assumes the shell is a CrmShell, because only that type supplies the injection context.
        return ((CrmShell) getShell()).getContext().getInstance(MarketDataModuleView.class);
    }
}
