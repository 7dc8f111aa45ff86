package uk.co.pelmedor.desktop.ui.module.marketdata.model;

import java.util.Locale;

import javafx.scene.image.Image;

/**
 * The few conditions the weather codes are grouped into, each with its image (sunny.png, ...).
 */
public enum WeatherCondition {
    SUNNY,
    CLOUDY,
    PARTIALLY_CLOUDY,
    RAINY,
    SNOWY,
    STORMY;

    private Image image;

    /**
     * Loaded on first use and then shared by every cell that shows this condition.
     */
    public Image getImage() {
        if (image == null) {
            // Locale.ROOT keeps the file name locale-independent: PARTIALLY_CLOUDY loads
            // partially_cloudy.png. A missing file makes getResource return null and this line
            // throw.
            image = new Image(WeatherCondition.class.getResource(name().toLowerCase(Locale.ROOT) + ".png").toExternalForm());
        }
        return image;
    }
}
