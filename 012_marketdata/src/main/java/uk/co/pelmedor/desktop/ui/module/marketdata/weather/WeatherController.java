/*
 * Drives the weather page: it looks up a forecast for a typed location and shows it in the header
 * labels, the daily box and the hourly grid. Setting the forecast property is the single path to
 * the display, because its listener fills the labels and selects the first day, and that selection
 * in turn fills the hourly grid. Searches first try the cache in WeatherUtil and otherwise call
 * the weather service through the shell. A static suggestion list is shared by all instances: it
 * is loaded from the shell configuration, reordered by successful searches and saved by a shutdown
 * task.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.weather;

import com.dlsc.gemsfx.SearchField;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.market.data.hub.service.client.WeatherServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.marketdata.MarketDataModule;
import uk.co.pelmedor.desktop.ui.module.marketdata.PageHeader;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.DailyWeather;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.HourlyWeather;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.WeatherForecast;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.WeatherUtil;

@Singleton
public class WeatherController implements Initializable {

    /**
     * Cap on how many suggestions the shutdown task writes back to the configuration.
     */
    private static final int MAX_SUGGESTION_SIZE = 100;

    /**
     * Cities kept at the front of the suggestion list; a successful search for one of them,
     * compared ignoring case, does not reorder the list.
     */
    private static final List<String> MAIN_CITIES = List.of(
            "London",
            "Birmingham",
            "Basingstoke",
            "Inverness",
            "Aberdeen",
            "Edinburgh",
            "Hull",
            "Middlesborough",
            "Norwich",
            "Ipswich",
            "Dover",
            "Portsmouth",
            "Falmouth",
            "Plymouth",
            "Swansea",
            "Liverpool",
            "Lancaster"
    );

    /**
     * Static and mutable, so every controller instance reads and reorders the same list; it starts
     * as the main cities and is replaced by any list stored in the configuration.
     */
    private static final List<String> SUGGESTION_LIST = new ArrayList<>(MAIN_CITIES);

    private static final String SUGGESTION_LOCATION_CONFIG_KEY = "search.history.weather";

    /**
     * Static guard so the save task is registered with the shell once per class load, even if
     * initialize runs more than once.
     */
    private static boolean shutdownTaskAdded = false;

    @FXML
    private SearchField<String> searchField;
    @FXML
    private WeatherCodeLabel weatherCodeLabel;
    @FXML
    private Label temperatureLabel;
    @FXML
    private Label windLabel;
    @FXML
    public Label locationLabel;
    @FXML
    private PageHeader pageHeader;
    @FXML
    private HourlyWeatherGridTableView weatherGridPane;
    @FXML
    public DailyWeatherBox dailyWeatherBox;

    @Inject
    private MarketDataModule module;
    @Inject
    private CrmShell shell;
    @Inject
    private WeatherServices weatherServices;

    private final ObjectProperty<WeatherForecast> weatherForecast = new SimpleObjectProperty<>(this, "weatherForecast");

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        pageHeader.setOnBack(() -> module.showLaunchPad());
        pageHeader.setUpdatable(true);

        initSearchField();
        // The daily box listener must exist before the forecast listener and loadData run, so the
        // first day selected by the forecast listener fills the hourly grid.
        initDailyWeatherBox();

        initSearchSuggestionList();

        // A null forecast leaves the previous labels and boxes as they are; a non-null one must
        // have non-empty daily and hourly lists, since getFirst throws on an empty list.
        weatherForecastProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                locationLabel.setText(newValue.getLocation());
                dailyWeatherBox.getItems().setAll(newValue.getDailyWeatherList());
                dailyWeatherBox.setSelectedItem(newValue.getDailyWeatherList().getFirst());
                // The first hourly entry is treated as the current weather for the labels.
                HourlyWeather currentWeather = newValue.getHourlyWeatherList().getFirst();
                weatherCodeLabel.setWeatherCode(currentWeather.getWeatherCode());
                // No decimals are shown, so a temperature of 12.6 reads "13°".
                temperatureLabel.setText("%.0f°".formatted(currentWeather.getTemperature()));
                windLabel.setText(String.valueOf(currentWeather.getWindSpeed()));
            }
        });
        loadData();
    }

    private void initSearchSuggestionList() {
        // A stored list replaces the defaults; when none is stored, the current list is written
        // under the key.
        List<String> list = shell.getConfiguration().getList(String.class, SUGGESTION_LOCATION_CONFIG_KEY);
        if (list != null) {
            SUGGESTION_LIST.clear();
            SUGGESTION_LIST.addAll(list);
        } else {
            shell.getConfiguration().setProperty(SUGGESTION_LOCATION_CONFIG_KEY, SUGGESTION_LIST);
        }

        if (!shutdownTaskAdded) {
            shell.getShutdownTasks().add(() -> {
                // The sublist is a view, so it is copied before saving; 130 entries save the first
                // 100, 40 entries save all 40.
                List<String> tempListForSave = new ArrayList<>(SUGGESTION_LIST.subList(0, Math.min(SUGGESTION_LIST.size(), MAX_SUGGESTION_SIZE)));
                shell.getConfiguration().setProperty(SUGGESTION_LOCATION_CONFIG_KEY, tempListForSave);
            });
            shutdownTaskAdded = true;
        }
    }

    private void initDailyWeatherBox() {
        dailyWeatherBox.selectedItemProperty().addListener((InvalidationListener) (t) -> {
            DailyWeather selectedItem = dailyWeatherBox.getSelectedItem();
            WeatherForecast forecast = getWeatherForecast();
            // Until both a day is selected and a forecast is set, the grid keeps its old rows.
            if (selectedItem != null && forecast != null) {
                LocalDate date=selectedItem.getDateTime().toLocalDate();
                // Copied into an ArrayList because toList returns an unmodifiable list and
                // removeFirst below needs a mutable one.
                List<HourlyWeather> hourlyWeathers = new ArrayList<> (forecast.getHourlyWeatherList().stream()
                        .filter(hourlyWeather -> hourlyWeather.getDateTime().toLocalDate().equals(date)).toList());
                // the midnight entry is shown last
                if (!hourlyWeathers.isEmpty() && hourlyWeathers.getFirst().getDateTime().getHour() == 0) {
                    // Rows for 00:00, 01:00 … 23:00 become 01:00 … 23:00, 00:00; only the first
                    // row is checked.
                    HourlyWeather first = hourlyWeathers.removeFirst();
                    hourlyWeathers.add(first);
                }
                weatherGridPane.getItems().setAll(hourlyWeathers);
            }
        });
    }

    private void initSearchField() {
        searchField.setSuggestionProvider(request -> {
            String userText = request.getUserText().trim();
            if (StringUtils.isBlank(userText)) {
                // An empty result, together with hidePopupWithNoChoice, keeps the popup hidden for
                // blank input.
                return List.of();
            } else {
                // Typing "ham" matches "Birmingham"; since no entry starts with "ham", the typed
                // text is appended as an extra choice, whereas "lon" matches "London" and adds
                // nothing.
                List<String> list = new ArrayList<>(SUGGESTION_LIST.stream()
                        .filter(item -> StringUtils.containsIgnoreCase(item, userText))
                        .toList());
                boolean needAdd = list.stream().noneMatch(item -> StringUtils.startsWithIgnoreCase(item, userText));
                if (needAdd) {
                    list.add(userText);
                }
                return list;
            }

        });
        // Blank text produces no new item.
        searchField.setNewItemProducer(item -> StringUtils.isNotBlank(item) ? item : null);
        searchField.setHidePopupWithNoChoice(true);
        searchField.setOnCommit(this::searchWeatherByLocation);
    }

    private void searchWeatherByLocation(String text) {
        // The trimmed lower-case form is the key for both the cache and the service, while the
        // original text is used for the progress message and the suggestion list.
        String location = text.trim().toLowerCase();

        if (StringUtils.isBlank(location)) {
            // Blank input clears only these three labels; the location label, the daily box and
            // the forecast property keep their values.
            weatherCodeLabel.setWeatherCode(null);
            temperatureLabel.setText("");
            windLabel.setText("");
        } else {
            WeatherForecast cachedWeatherForecast = WeatherUtil.getWeatherFromCache(location);
            if (WeatherUtil.isDataValid(cachedWeatherForecast)) {
                setWeatherForecast(cachedWeatherForecast);
            } else {
                shell.execute(ServiceInvocation.create(
                                "Loading weather data for " + text + " ...",
                                () -> weatherServices.getWeatherForecastForLocation(location).execute())
                        .onSuccess(response -> {
                            // Only a successful response is cached, shown and recorded as a
                            // suggestion.
                            WeatherForecast weatherForecast = WeatherUtil.convertResponseToWeatherForecast(response);
                            WeatherUtil.saveWeatherToCache(location, weatherForecast);
                            setWeatherForecast(weatherForecast);

                            String originLocation = text.trim();
                            if (MAIN_CITIES.stream().noneMatch(item -> StringUtils.equalsIgnoreCase(item, originLocation))) {
                                SUGGESTION_LIST.removeIf(item -> StringUtils.equalsIgnoreCase(item, originLocation));
                                // Any case-insensitive duplicate is removed, then the location
                                // goes straight after the main-city slots; with 20 entries it
                                // lands at index 17, and in a list shorter than 17 it goes to the
                                // end.
                                SUGGESTION_LIST.add(Math.min(SUGGESTION_LIST.size(), MAIN_CITIES.size()), originLocation);
                            }
                        }));
            }
        }
    }

    public WeatherForecast getWeatherForecast() {
        return weatherForecast.get();
    }

    public ObjectProperty<WeatherForecast> weatherForecastProperty() {
        return weatherForecast;
    }

    public void setWeatherForecast(WeatherForecast weatherForecast) {
        this.weatherForecast.set(weatherForecast);
    }

    /**
     * With a blank search field the cached London forecast is used, or London is fetched when the
     * cache is not valid; otherwise the current field text is searched again.
     */
    public void loadData() {
        String location = searchField.getText();
        if (StringUtils.isBlank(location)) {
            WeatherForecast cachedLondonWeather = WeatherUtil.getLondonWeatherFromCache();
            if (WeatherUtil.isDataValid(cachedLondonWeather)) {
                setWeatherForecast(cachedLondonWeather);
            } else {
                searchWeatherByLocation("London");
            }
        } else {
            searchWeatherByLocation(location);
        }
    }
}
