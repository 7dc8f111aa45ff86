/*
 * Drives the news page. On FXML initialization it adds a date-range picker and a keyword search
 * field to the page header, points the back action at the module's launch pad, and sets up
 * pagination. Each page is built by the page factory as a new NewsTileView filled with sixteen
 * generated News items, so page content does not depend on the page index.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.news;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Pagination;

import uk.co.pelmedor.desktop.crmshell.CrmDateRangePicker;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;
import uk.co.pelmedor.desktop.ui.module.marketdata.MarketDataModule;
import uk.co.pelmedor.desktop.ui.module.marketdata.PageHeader;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.GenerateTestDataUtil;

@Singleton
public class NewsController implements Initializable {
    @FXML
    private PageHeader pageHeader;

    @FXML
    private Pagination pagination;

    @Inject
    private CrmShell shell;

    @Inject
    private MarketDataModule module;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        initUINodes();
        loadData();
    }

    private void initUINodes() {
        CrmDateRangePicker dateRangePicker = new CrmDateRangePicker();
        dateRangePicker.setSmall(true);

        CrmSearchTextField keywordsField = new CrmSearchTextField();
        keywordsField.setHistoryId("market-data-news-search-field");
        keywordsField.setShell(shell);
        keywordsField.setPromptText("Search News");
        keywordsField.setOnAction(event -> System.out.println("search news"));

        // The nodes are added in this order, so the picker comes before the search field among the
        // header's nodes.
        pageHeader.getNodes().addAll(dateRangePicker, keywordsField);

        pageHeader.setOnBack(() -> module.showLaunchPad());
    }

    public void loadData() {
        // The page count is fixed at ten. Pagination calls the factory below when a page is
        // needed, and it creates a new tile view each time rather than reusing one.
        pagination.setPageCount(10);
        pagination.setPageFactory((Integer pageIndex) -> {
            NewsTileView newsTileView = new NewsTileView();
            newsTileView.setAllNews(GenerateTestDataUtil.generateNews(16));
            return newsTileView;
        });
    }
}
