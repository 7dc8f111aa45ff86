/*
 * Tile that shows London's current wind speed, a weather image and a description.
 * loadDataAndUpdateView uses the forecast cached by WeatherUtil when isDataValid accepts it.
 * Otherwise it requests the forecast from WeatherServices, shows it and stores it in the cache.
 * The first hourly entry becomes the tile's data, and the bindings map that single entry to all
 * three displays.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles;

import com.dlsc.retrofitfx.ServiceInvocation;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.text.TextAlignment;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.market.data.hub.service.client.WeatherServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.HourlyWeather;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.WeatherForecast;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.WeatherUtil;

public class WeatherTileView extends DataTileView<HourlyWeather> {

    public WeatherTileView() {
        getStyleClass().add("weather-tile-view");

        setTitle("Weather (UK)");

        DecimalUnitView windSpeedView = new DecimalUnitView();
        windSpeedView.setUnit("m/s");
        // Shows wind speed to one decimal place, in m/s.
        windSpeedView.setDecimalPlace(1);

        FontIcon fontIcon = new FontIcon();
        fontIcon.setIconLiteral("crm-icon-priority-medium");
        fontIcon.setIconSize(9);

        Label locationLabel = new Label("London");
        locationLabel.setGraphic(fontIcon);

        HBox hBox = new HBox(10);
        hBox.setPadding(new Insets(25,10,0,10));
        hBox.getChildren().addAll(windSpeedView, locationLabel);
        setCenter(hBox);

        // Scales the image to fit within a 50 by 50 box without distorting its proportions.
        ImageView weatherImago = new ImageView();
        weatherImago.setFitHeight(50);
        weatherImago.setFitWidth(50);
        weatherImago.setPreserveRatio(true);
        Label weatherLabel = new Label();
        weatherLabel.getStyleClass().add("weather-label");
        weatherLabel.setAlignment(Pos.TOP_CENTER);
        weatherLabel.setTextAlignment(TextAlignment.CENTER);
        // Places the image above the description text, with a 10-pixel gap between them.
        weatherLabel.setContentDisplay(ContentDisplay.TOP);
        weatherLabel.setGraphic(weatherImago);
        weatherLabel.setGraphicTextGap(10);
        weatherLabel.setPadding(new Insets(25,10,0,0));
        setRight(weatherLabel);

        windSpeedView.valueProperty().bind(
                Bindings.createDoubleBinding(() -> getData() == null ? 0 : getData().getWindSpeed(), dataProperty())
        );

        // Shows no image while data is null; otherwise WeatherUtil picks the image from the
        // weather code.
        weatherImago.imageProperty().bind(
                Bindings.createObjectBinding(() -> getData() == null ? null : WeatherUtil.getWeatherImage(getData().getWeatherCode()), dataProperty())
        );

        // Empty text while data is null; this expects a non-null weather code whenever data is
        // set.
        weatherLabel.textProperty().bind(
                Bindings.createStringBinding(() -> getData() == null ? "" : getData().getWeatherCode().description(), dataProperty())
        );
    }

    @Override
    public void loadDataAndUpdateView() {
        CrmShell shell = getShell();
        // Returning here also skips the cached path, so without a shell the tile is never filled.
        if (shell == null) {
            return;
        }


        WeatherForecast weatherInfo = WeatherUtil.getLondonWeatherFromCache();
        WeatherServices weatherServices = shell.getInstance(WeatherServices.class);

        // Only a cache that fails isDataValid causes a network request; a valid cache is shown
        // synchronously.
        if (!WeatherUtil.isDataValid(weatherInfo)) {
            shell.execute(ServiceInvocation.create("Loading weather data for London ...",
                            () -> weatherServices.getWeatherForecastForLocation("london").execute())
                    .onSuccess(getCatsResponseWeatherForecastResponse -> {
                        WeatherForecast weatherForecast = WeatherUtil.convertResponseToWeatherForecast(getCatsResponseWeatherForecastResponse);
                        // The tile is updated before the forecast is cached, and both happen only
                        // after a successful response.
                        setData(getCurrentWeatherInfo(weatherForecast));
                        WeatherUtil.saveLondonWeatherToCache(weatherForecast);
                    }));
        } else {
            setData(getCurrentWeatherInfo(weatherInfo));
        }
    }

    /**
     * Treats the first hourly entry as the current weather and stamps it with the current time. An
     * empty list yields null, so the bindings fall back to 0, no image and empty text.
     */
    private HourlyWeather getCurrentWeatherInfo(WeatherForecast weatherForecast) {
        List<HourlyWeather> hourlyWeatherList = weatherForecast.getHourlyWeatherList();
        if (!hourlyWeatherList.isEmpty()) {
            HourlyWeather hourlyWeather = hourlyWeatherList.getFirst();
            hourlyWeather.setUpdateTimestamp(System.currentTimeMillis());
            return hourlyWeather;
        } else  {
            return null;
        }
    }
}
