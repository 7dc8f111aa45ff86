/*
 * Scrollable grid of news cards. Each News item becomes its own NewsCellView, whose view node goes
 * into a fixed-size tile pane with 40 px horizontal and 30 px vertical gaps.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.news;

import java.util.List;

import javafx.scene.control.ScrollPane;

import uk.co.pelmedor.desktop.shell.panes.CrmFixedSizeTilePane;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.News;

public class NewsTileView extends ScrollPane {
    private final CrmFixedSizeTilePane newsTilePane;

    public NewsTileView() {
        setFitToWidth(true);
        setFitToHeight(true);

        newsTilePane = new CrmFixedSizeTilePane();
        newsTilePane.setHgap(40);
        newsTilePane.setVgap(30);

        setContent(newsTilePane);
    }

    public void setAllNews(List<News> news) {
        // Clearing first makes each call replace the cards rather than add to them; an empty list
        // leaves the grid empty.
        newsTilePane.getChildren().clear();

        news.forEach(item -> {
            NewsCellView newsCellView = new NewsCellView(key -> item);
            newsTilePane.getChildren().add(newsCellView.getView());
        });
    }
}
