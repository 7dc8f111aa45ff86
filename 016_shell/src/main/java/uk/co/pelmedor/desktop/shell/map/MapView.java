package uk.co.pelmedor.desktop.shell.map;

import javafx.scene.web.WebView;

/**
 * Desktop map: the map page in a web view.
 */
public class MapView extends MapViewBase {

    private WebView webView;

    @Override
    protected void showMap(String url) {
        // The web view is made for the first map and reused; each later URL loads into the same
        // engine.
        if (webView == null) {
            webView = new WebView();
            getChildren().add(webView);
        }
        webView.getEngine().load(url);
    }
}
