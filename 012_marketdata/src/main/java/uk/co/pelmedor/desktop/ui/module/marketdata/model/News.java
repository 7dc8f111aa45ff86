package uk.co.pelmedor.desktop.ui.module.marketdata.model;

/**
 * One news item: its title, link, the medium that published it and the date as shown.
 */
public class News {
    private final String title;
    private final String link;
    private final String newsMedia;
    private final String date;

    /**
     * Guice needs it to build NewsCellController; the view's injection context then sets the real item.
     */
    public News() {
        // The fields are final, so this placeholder stays all-null. The real item is a separate
        // News object.
        this(null, null, null, null);
    }

    public News(String title, String link, String newsMedia, String date) {
        this.title = title;
        this.link = link;
        this.newsMedia = newsMedia;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getNewsMedia() {
        return newsMedia;
    }

    public String getDate() {
        return date;
    }
}
