/*
 * Shows a WeatherCode as its description text, with a matching condition image as the label's
 * graphic. Every change of weatherCode rebuilds both through a change listener, and null clears
 * the text, the image and the long-text style class.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.weather;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import uk.co.pelmedor.crm.market.data.model.weather.referencedata.WeatherCode;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.WeatherUtil;

public class WeatherCodeLabel extends Label {

    private final ImageView innerImageView;
    private final SimpleObjectProperty<WeatherCode> weatherCode;

    public WeatherCodeLabel() {
        this.weatherCode = new SimpleObjectProperty<>(this, "weatherCode");

        getStyleClass().add("weather-code-label");

        //Create Image View
        this.innerImageView = new ImageView();
        this.innerImageView.setPreserveRatio(true);
        // Only the height is fixed; with the ratio preserved, the width follows the image.
        this.innerImageView.setFitHeight(60);

        setGraphic(innerImageView);

        // A ChangeListener runs only when the new value differs from the old one, so setting an
        // equal code again does nothing; the initial null needs no handling because the label
        // starts with empty text and no image.
        weatherCodeProperty().addListener((ChangeListener<WeatherCode>) (observable, oldValue, newWeatherCode) -> {
            if (newWeatherCode == null) {
                getStyleClass().remove("long-text");
                setText("");
                innerImageView.setImage(null);
            } else {
                String description = newWeatherCode.description();
                // Descriptions longer than 20 characters are flagged as long-text, so a
                // 25-character description gets the class and a 12-character one does not.
                UIUtil.toggleClassOnCondition(WeatherCodeLabel.this, "long-text", description.length() > 20);
                setText(description);

                // Set Image View
                Image image = WeatherUtil.convertToCondition(newWeatherCode).getImage();
                innerImageView.setImage(image);
            }
        });
    }

    public WeatherCode getWeatherCode() {
        return weatherCode.get();
    }

    public SimpleObjectProperty<WeatherCode> weatherCodeProperty() {
        return weatherCode;
    }

    public void setWeatherCode(WeatherCode weatherCode) {
        this.weatherCode.set(weatherCode);
    }
}
