package uk.co.pelmedor.desktop.shell.map;

import com.jpro.webapi.HTMLView;

/**
 * Browser (JPro) map: the map page in an HTML iframe.
 */
public class HtmlMapView extends MapViewBase {

    private HTMLView htmlView;

    @Override
    protected void showMap(String url) {
        // The HTML view is made for the first map and reused; each map swaps in a new iframe.
        if (htmlView == null) {
            htmlView = new HTMLView();
            getChildren().add(htmlView);
        }
        htmlView.setContent("<iframe style=\"border:0;width:100%;height:100%\" src=\"" + url + "\"></iframe>");
    }
}
