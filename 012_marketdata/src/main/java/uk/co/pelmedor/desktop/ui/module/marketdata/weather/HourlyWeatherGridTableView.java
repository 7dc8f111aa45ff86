/*
 * Builds a fixed set of grid table columns for HourlyWeather rows, each turning one row into
 * display text or a small graphic. The plain columns use a cell value factory that formats the
 * value straight to a String. The weather and wind columns use custom GridTableCell factories that
 * build an icon-and-label graphic on every update and clear it for empty cells. Only the columns
 * passed to getColumns().setAll at the end are shown, in that order.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.weather;

import com.dlsc.gemsfx.gridtable.GridTableCell;
import com.dlsc.gemsfx.gridtable.GridTableColumn;
import com.dlsc.gemsfx.gridtable.GridTablePropertyValueFactory;
import com.dlsc.gemsfx.gridtable.GridTableView;

import java.time.format.DateTimeFormatter;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.market.data.model.weather.referencedata.WeatherCode;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.HourlyWeather;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.NumberUtil;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.WeatherUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class HourlyWeatherGridTableView extends GridTableView<HourlyWeather> {

    /**
     * Twelve-hour clock with a zero-padded hour; 14:00 becomes "02" plus the locale's am/pm text,
     * and the period column upper-cases it to "02 PM".
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("hh a");

    public HourlyWeatherGridTableView() {
        getStyleClass().add("hourly-weather-grid-table");

        GridTableColumn<HourlyWeather, String> periodColumn = new GridTableColumn<>("PERIOD");
        periodColumn.setCellValueFactory(hourlyWeather -> TIME_FORMATTER.format(hourlyWeather.getDateTime()).toUpperCase());
        periodColumn.getStyleClass().add("period-column");

        GridTableColumn<HourlyWeather, WeatherCode> weatherColumn = new GridTableColumn<>("WEATHER");
        // Reads the value by the property name weatherCode on each HourlyWeather rather than
        // through a lambda.
        weatherColumn.setCellValueFactory(new GridTablePropertyValueFactory<>("weatherCode"));
        weatherColumn.setPrefWidth(220.0);
        weatherColumn.getStyleClass().add("weather-column");
        weatherColumn.setCellFactory(table -> new GridTableCell<>() {
            @Override
            protected void updateItem(WeatherCode item, boolean empty) {
                super.updateItem(item, empty);

                // Empty rows and a null code both fall to the else branch, which clears the
                // graphic so a reused cell shows nothing from its previous row.
                if (!empty && item != null) {
                    // WeatherUtil.convertToCondition maps the code to an object whose image is
                    // drawn at most 36 by 36 pixels, keeping its aspect ratio.
                    Image image = WeatherUtil.convertToCondition(item).getImage();
                    ImageView graphic = new ImageView(image);
                    graphic.setPreserveRatio(true);
                    graphic.setFitWidth(36.0);
                    graphic.setFitHeight(36.0);

                    StackPane graphicWrapper = new StackPane(graphic);
                    graphicWrapper.getStyleClass().addAll("image-wrapper", "fixed-size");

                    Text textDesc = new Text(item.description());
                    // Wraps long descriptions at 150 pixels so they fit beside the image inside
                    // the 220-pixel column.
                    textDesc.setWrappingWidth(150);
                    textDesc.getStyleClass().add("description");

                    HBox weatherContainer = new HBox(graphicWrapper, textDesc);
                    weatherContainer.getStyleClass().add("weather-container");

                    setGraphic(weatherContainer);
                    setText(null);
                    // GRAPHIC_ONLY keeps the cell from reserving space for text.
                    setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                } else {
                    setGraphic(null);
                    setText(null);
                }
            }
        });

        GridTableColumn<HourlyWeather, String> tempColumn = new GridTableColumn<>("TEMP (℃)");
        // Rounds to whole degrees, so 12.6 gives "13°".
        tempColumn.setCellValueFactory(hourlyWeather -> String.format("%.0f°", hourlyWeather.getTemperature()));
        tempColumn.getStyleClass().add("temperature-column");

        GridTableColumn<HourlyWeather, String> rainColumn = new GridTableColumn<>("RAIN (MM)");
        rainColumn.setCellValueFactory(hourlyWeather -> NumberUtil.roundToStr(hourlyWeather.getRain(), 1) + " mm");
        rainColumn.getStyleClass().add("rain-column");

        GridTableColumn<HourlyWeather, String> humidityColumn = new GridTableColumn<>("HUMIDITY");
        // Humidity is multiplied by 100, so 0.734 shows as "73%"; the doubled percent sign prints
        // a literal %.
        humidityColumn.setCellValueFactory(hourlyWeather -> String.format("%.0f%%", hourlyWeather.getHumidity() * 100));
        humidityColumn.getStyleClass().add("humidity-column");

        GridTableColumn<HourlyWeather, HourlyWeather> windColumn = new GridTableColumn<>("WIND (M/S)");
        // The whole row is the cell value because the wind cell needs both the speed and the
        // direction.
        windColumn.setCellValueFactory(hourlyWeather -> hourlyWeather);
        windColumn.getStyleClass().add("wind-column");
        windColumn.setCellFactory(table -> new GridTableCell<>() {
            @Override
            protected void updateItem(HourlyWeather item, boolean empty) {
                super.updateItem(item, empty);

                if (!empty && item != null) {
                    FontIcon icon = FontIcon.of(CrmIcon.WIND);

                    double windSpeed = item.getWindSpeed();
                    // Speeds of 100 or more drop the decimal: 123.45 gives "123", while 7.26 gives
                    // "7.3".
                    String windSpeedStr = String.format(windSpeed >= 100 ? "%.0f" : "%.1f", windSpeed);
                    Label speedLabel = new Label(windSpeedStr);
                    // The minimum width follows the preferred width so the number and direction
                    // are not cut short.
                    speedLabel.setMinWidth(Double.NEGATIVE_INFINITY);
                    speedLabel.getStyleClass().add("speed-label");

                    // WeatherUtil.convertDegreesToDirection turns the degree value into the
                    // direction text shown after the speed.
                    String windDirection = WeatherUtil.convertDegreesToDirection(item.getWindDirection());
                    Label directionLabel = new Label(windDirection);
                    directionLabel.setMinWidth(Double.NEGATIVE_INFINITY);

                    HBox container = new HBox(icon, speedLabel, directionLabel);
                    container.getStyleClass().add("wind-container");

                    setGraphic(container);
                    setText(null);
                    setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                } else {
                    setText(null);
                    setGraphic(null);
                }
            }
        });

        GridTableColumn<HourlyWeather, String> estimatedEnergyColumn = new GridTableColumn<>("ESTIMATED ENERGY (MWh)");
        estimatedEnergyColumn.getStyleClass().add("estimated-energy-column");
        estimatedEnergyColumn.setCellValueFactory(hourlyWeather -> NumberUtil.roundToStr(hourlyWeather.getEstimatedEnergy()));

        // setAll replaces whatever columns the table held, and the argument order sets the
        // left-to-right column order.
        getColumns().setAll(periodColumn, weatherColumn, tempColumn, rainColumn, humidityColumn, windColumn);
    }
}
