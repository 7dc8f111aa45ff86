/*
 * Controls the market data launch pad, which holds a page header, eight data tiles and a paged
 * strip of news cells. initialize builds the UI first and then starts the once-per-second time-gap
 * refresh, which calls methods on the tiles injected from FXML. Each tile's detail action opens
 * the matching page through MarketDataModule, and every tile gets the shared CrmShell. The refresh
 * runs on a virtual thread while the page header's scene tree is showing and posts the tile
 * updates to the JavaFX thread. Data loading is separate and happens only when loadData is called.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.launchpad;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.Duration;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Parent;
import javafx.scene.control.Pagination;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

import one.jpro.jproutils.treeshowing.TreeShowing;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.util.EnvUtil;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.ui.module.marketdata.MarketDataModule;
import uk.co.pelmedor.desktop.ui.module.marketdata.PageHeader;
import uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles.BsuosChargesTileView;
import uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles.CarbonIntensityTileView;
import uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles.DccCostFactorsTileView;
import uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles.DistributionTileView;
import uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles.RenewablesTileView;
import uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles.SysPriceTileView;
import uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles.WeatherTileView;
import uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles.WholesalePricesTileView;
import uk.co.pelmedor.desktop.ui.module.marketdata.news.NewsCellView;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.GenerateTestDataUtil;

/**
 * Singleton scope means the tiles, module and shell fields belong to one shared controller
 * instance.
 */
@Singleton
public class MarketDataLaunchPadController implements Initializable {

    @FXML
    private PageHeader pageHeader;
    @FXML
    private WholesalePricesTileView wholesalePricesTile;
    @FXML
    private SysPriceTileView systemPricesTile;
    @FXML
    private WeatherTileView weatherTile;
    @FXML
    private CarbonIntensityTileView carbonIntensityTile;
    @FXML
    private BsuosChargesTileView bsuosChargesTile;
    @FXML
    private DccCostFactorsTileView dccCostFactorsTile;
    @FXML
    private RenewablesTileView renewablesTile;
    @FXML
    private DistributionTileView distributionTile;
    @FXML
    private Pagination newsPagination;

    @Inject
    private MarketDataModule module;
    @Inject
    private CrmShell shell;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        initUI();
        startRefreshTimeGap();
    }

    private void initUI() {
        // notify time gap to PageHeader
        pageHeader.setUpdatable(true);
        hideDevelopingTileView();
        // actions
        dccCostFactorsTile.setOnDetail(() -> module.showDcc());
        carbonIntensityTile.setOnDetail(() -> module.showCarbon());
        wholesalePricesTile.setOnDetail(() -> module.showWholesale());
        systemPricesTile.setOnDetail(() -> module.showSystem());
        weatherTile.setOnDetail(() -> module.showWeather());
        bsuosChargesTile.setOnDetail(() -> module.showBSUOS());
        renewablesTile.setOnDetail(() -> module.showRenewables());
        distributionTile.setOnDetail(() -> module.showCharges());
        // shell
        systemPricesTile.setShell(shell);
        weatherTile.setShell(shell);
        distributionTile.setShell(shell);
        carbonIntensityTile.setShell(shell);
        bsuosChargesTile.setShell(shell);
        renewablesTile.setShell(shell);
        wholesalePricesTile.setShell(shell);
        dccCostFactorsTile.setShell(shell);

        initNewsPagination();
    }

    private void startRefreshTimeGap() {
        // This updates tile nodes, so the loop below only ever runs it through Platform.runLater
        // on the JavaFX application thread.
        final Runnable refreshTimeGap = () -> {
            wholesalePricesTile.refreshTimeGap();
            systemPricesTile.refreshTimeGap();
            weatherTile.refreshTimeGap();
            carbonIntensityTile.refreshTimeGap();
            bsuosChargesTile.refreshTimeGap();
            dccCostFactorsTile.refreshTimeGap();
            renewablesTile.refreshTimeGap();
            distributionTile.refreshTimeGap();
        };

        // Each time the header's tree becomes showing, a new virtual thread starts. A false value
        // is ignored, because the running loop ends on its own once the tree stops showing.
        TreeShowing.treeShowing(pageHeader).subscribe(showing -> {
            if (showing) {
                Thread.ofVirtual()
                        .name("Refreshed time gap")
                        .start(() -> {
                            // The loop checks this before each tick, so it ends about one second
                            // after the page leaves view.
                            while (TreeShowing.isTreeShowing(pageHeader)) {
                                // The refresh is queued here instead of run directly, because
                                // scene graph changes belong on the JavaFX thread.
                                Platform.runLater(refreshTimeGap);
                                try {
                                    Thread.sleep(Duration.ofSeconds(1).toMillis());
                                } catch (InterruptedException e) {
                                    LoggingDomain.VIEW.error("refresh time gap thread was interrupted", e);
                                    // Restores the interrupt flag that the exception cleared.
                                    Thread.currentThread().interrupt();
                                }
                            }
                        });
            }
        });
    }

    private void hideDevelopingTileView() {
        // Outside the dev environment four tiles are hidden, and setManaged(false) also takes them
        // out of layout so no empty space is left. They keep their actions and loadData still
        // loads them.
        if (!EnvUtil.isDev()) {
            // hide the tiles in developing
            dccCostFactorsTile.setManaged(false);
            dccCostFactorsTile.setVisible(false);

            wholesalePricesTile.setManaged(false);
            wholesalePricesTile.setVisible(false);

            bsuosChargesTile.setManaged(false);
            bsuosChargesTile.setVisible(false);

            renewablesTile.setManaged(false);
            renewablesTile.setVisible(false);
        }
    }

    private void initNewsPagination() {
        // The page count is fixed at three.
        newsPagination.setPageCount(3);
        // The factory is called for each page shown. pageIndex is unused, so every page gets a new
        // grid built the same way with freshly generated news.
        newsPagination.setPageFactory(pageIndex -> {
            // set the news tile to center
            var rowConstraints = new RowConstraints();
            rowConstraints.setValignment(VPos.CENTER);

            var gridPane = new GridPane();
            gridPane.getStyleClass().add("news-grid-pane");
            gridPane.getRowConstraints().add(rowConstraints);

            // each page has 4 tiles, need to update it in implementation
            final var newsList = GenerateTestDataUtil.generateNews(4);
            // Each news item gets its own column, which grows equally with the others and centres
            // its cell. All cells go in row 0, which the single row constraint centres vertically.
            for (int i = 0; i < newsList.size(); i++) {
                final var news = newsList.get(i);
                // create the each news Tile
                final Parent newsCellView = new NewsCellView(ignored -> news).getView();
                final var columnConstraints = new ColumnConstraints();
                columnConstraints.setHgrow(Priority.ALWAYS);
                columnConstraints.setHalignment(HPos.CENTER);
                gridPane.getColumnConstraints().add(columnConstraints);
                gridPane.add(newsCellView, i, 0);
            }
            return gridPane;
        });
    }

    /**
     * The FXML references this handler, which opens the full news page.
     */
    @FXML
    private void viewAllNewsAction() {
        module.showNews();
    }

    /**
     * Asks all eight tiles to load their data and redraw, including the tiles hidden outside dev.
     */
    public void loadData() {
        systemPricesTile.loadDataAndUpdateView();
        weatherTile.loadDataAndUpdateView();
        distributionTile.loadDataAndUpdateView();
        carbonIntensityTile.loadDataAndUpdateView();
        bsuosChargesTile.loadDataAndUpdateView();
        renewablesTile.loadDataAndUpdateView();
        wholesalePricesTile.loadDataAndUpdateView();
        dccCostFactorsTile.loadDataAndUpdateView();
    }
}
