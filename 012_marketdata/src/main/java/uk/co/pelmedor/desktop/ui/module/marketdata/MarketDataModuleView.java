/*
 * Forms the body of the market data module: the module toolbar on top and one screen node in the
 * centre, swapped when the module's screen key or start-page flag changes. Each screen is reached
 * through a Provider, so it is created only when first needed. updateActiveView hides the outgoing
 * node, picks the new one, installs it in the centre and asks for focus on a later pulse. refresh
 * reloads the data of whichever screen is showing through its controller's loadData.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import javafx.application.Platform;
import javafx.scene.Node;

import uk.co.pelmedor.desktop.crmshell.CrmModuleView;
import uk.co.pelmedor.desktop.ui.module.marketdata.bsuos.BSUosChargesView;
import uk.co.pelmedor.desktop.ui.module.marketdata.carbon.CarbonView;
import uk.co.pelmedor.desktop.ui.module.marketdata.charges.NetworkOperatorsBrowserView;
import uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.MarketDataLaunchPadView;
import uk.co.pelmedor.desktop.ui.module.marketdata.news.NewsView;
import uk.co.pelmedor.desktop.ui.module.marketdata.sysprice.SysPriceView;
import uk.co.pelmedor.desktop.ui.module.marketdata.weather.WeatherView;
import uk.co.pelmedor.desktop.ui.module.marketdata.wholesaleprice.WholesalePriceView;

@Singleton
public class MarketDataModuleView extends CrmModuleView<MarketDataModule> {

    private final Provider<MarketDataLaunchPadView> launchPadViewProvider;
    private final Provider<WeatherView> weatherViewProvider;
    private final Provider<BSUosChargesView> bsuosChargesViewProvider;
    private final Provider<NewsView> newsViewProvider;
    private final Provider<SysPriceView> sysPriceViewProvider;
    private final Provider<CarbonView> carbonViewProvider;
    private final Provider<NetworkOperatorsBrowserView> networkOperatorsBrowserViewProvider;
    private final Provider<WholesalePriceView> wholesalePriceViewProvider;

    /**
     * The node currently in the centre. It stays null only until the first updateActiveView call,
     * which the constructor makes.
     */
    private Node activeView;

    @Inject
    public MarketDataModuleView(MarketDataModule module,
                                MarketDataToolBar toolBar,
                                Provider<MarketDataLaunchPadView> launchPadViewProvider,
                                Provider<WeatherView> weatherViewProvider,
                                Provider<BSUosChargesView> bsuosChargesViewProvider,
                                Provider<NewsView> newsViewProvider,
                                Provider<SysPriceView> sysPriceViewProvider,
                                Provider<CarbonView> carbonViewProvider,
                                Provider<NetworkOperatorsBrowserView> networkOperatorsBrowserViewProvider,
                                Provider<WholesalePriceView> wholesalePriceViewProvider) {
        super(module);

        this.launchPadViewProvider = launchPadViewProvider;
        this.weatherViewProvider = weatherViewProvider;
        this.bsuosChargesViewProvider = bsuosChargesViewProvider;
        this.newsViewProvider = newsViewProvider;
        this.sysPriceViewProvider = sysPriceViewProvider;
        this.carbonViewProvider = carbonViewProvider;
        this.networkOperatorsBrowserViewProvider = networkOperatorsBrowserViewProvider;
        this.wholesalePriceViewProvider = wholesalePriceViewProvider;

        setTop(toolBar);

        // Runs once here so the centre shows the start page or current screen before any screen
        // change happens.
        updateActiveView("initial update from constructor");
        module.screenProperty().addListener(it -> {
            updateActiveView("screen changed to "+module.getScreen());
        });
    }

    public void refresh() {
        // The start-page flag is tested first, so it wins over whatever screen key is set.
        if (getModule().isShowStartPage()) {
            refreshStartPage();
        } else if (activeView != null) {
            // A key that matches no case reloads nothing. "dcc" and "renewables" throw
            // UnsupportedOperationException instead.
            switch (getModule().getScreen()) {
                case "weather" -> weatherViewProvider.get().getController().loadData();
                case "bsuos" -> bsuosChargesViewProvider.get().getController().loadData();
                case "carbon" -> carbonViewProvider.get().getController().loadData();
                case "charges" -> networkOperatorsBrowserViewProvider.get().getController().loadData();
                case "news" -> newsViewProvider.get().getController().loadData();
                case "wholesale" -> wholesalePriceViewProvider.get().getController().loadData();
                case "system" -> sysPriceViewProvider.get().getController().loadData();
                case "dcc" -> throw new UnsupportedOperationException("dcc not implemented, yet");
                case "renewables" -> throw new UnsupportedOperationException("renewables not implemented, yet");
            }
        }
    }

    @Override
    protected void updateActiveView(String reason) {
        // The base class handles the reason first, before this view replaces the centre node.
        super.updateActiveView(reason);

        // The outgoing node is hidden first. If the same node is picked again, it is switched back
        // on after setCenter.
        if (activeView != null) {
            activeView.setManaged(false);
            activeView.setVisible(false);
        }

        if (getModule().isShowStartPage()) {
            activeView = launchPadViewProvider.get().getView();
        } else {
            // A key that matches no case leaves activeView as the previous node, which is then
            // shown again.
            switch (getModule().getScreen()) {
                case "weather" -> activeView = weatherViewProvider.get().getView();
                case "bsuos" -> activeView = bsuosChargesViewProvider.get().getView();
                case "carbon" -> activeView = carbonViewProvider.get().getView();
                case "charges" -> activeView = networkOperatorsBrowserViewProvider.get().getView();
                case "news" -> activeView = newsViewProvider.get().getView();
                case "renewables" -> throw new UnsupportedOperationException("renewables not implemented, yet");
                case "wholesale" -> activeView = wholesalePriceViewProvider.get().getView();
                case "system" -> activeView = sysPriceViewProvider.get().getView();
                case "dcc" -> throw new UnsupportedOperationException("dcc not implemented, yet");
            }
        }

        // Managed and visible are restored after setCenter because the block above may have turned
        // them off on this same node.
        setCenter(activeView);
        activeView.setManaged(true);
        activeView.setVisible(true);

        // defer the focus request to a later pulse
        Platform.runLater(() -> activeView.requestFocus());
    }

    /**
     * Reloads the launch pad's data through its controller. refresh calls this while the start
     * page is showing.
     */
    protected void refreshStartPage() {
        launchPadViewProvider.get().getController().loadData();
    }
}
