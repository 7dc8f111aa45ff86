/*
 * Fills one news card's three labels from the News object injected into it when FXML loading calls
 * initialize.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.news;

import jakarta.inject.Inject;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

import uk.co.pelmedor.desktop.ui.module.marketdata.model.News;

public class NewsCellController implements Initializable {
    /**
     * Must be set before initialize runs. NewsTileView supplies it by giving the view an injection
     * context that returns this card's News for every key.
     */
    @Inject
    private News news;

    @FXML
    private Label titleLabel;

    @FXML
    private Label newsMediaLabel;

    @FXML
    private Label dateLabel;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        titleLabel.setText(news.getTitle());
        newsMediaLabel.setText(news.getNewsMedia());
        dateLabel.setText(news.getDate());
    }

    @FXML
    private void onClickLink() {
        System.out.println("not implemented, yet");
    }
}
