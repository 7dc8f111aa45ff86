/*
 * Static helpers for the market-data weather view: a shared in-memory cache of forecasts keyed by
 * lower-cased location, a mapping from detailed weather codes to a few display conditions and
 * their images, compass labels for wind bearings, a freshness check, and conversion of a forecast
 * response into hourly and daily model lists. The conversion makes two passes. The hourly pass
 * builds per-date min/max temperatures in a map, and the daily pass then reuses those map entries.
 * isDataValid judges a forecast, such as one read from the cache, by its first hourly entry.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.util;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.image.Image;

import uk.co.pelmedor.crm.market.data.model.weather.WeatherData;
import uk.co.pelmedor.crm.market.data.model.weather.WeatherForecastResponse;
import uk.co.pelmedor.crm.market.data.model.weather.referencedata.WeatherCode;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.DailyWeather;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.HourlyWeather;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.WeatherCondition;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.WeatherForecast;

public class WeatherUtil {

    /**
     * Sentinel written to a day's min and max when no hourly sample fell on that date, so readers
     * must test for it rather than display it as a reading.
     */
    public static final double INVALID_TEMPERATURE = -1000.0;

    /**
     * One cache is shared by every caller. Each entry expires 60 minutes after it was written, and
     * Caffeine evicts entries once more than 20 locations are held.
     */
    private static final Cache<String, WeatherForecast> WEATHER_CACHE = Caffeine.newBuilder()
            .expireAfterWrite(60, TimeUnit.MINUTES)
            .maximumSize(20)
            .build();

    private WeatherUtil() {
    }

    public static WeatherForecast getLondonWeatherFromCache() {
        // The literal key "london" is the same entry that getWeatherFromCache and
        // saveWeatherToCache reach with "London" in any casing.
        return WEATHER_CACHE.getIfPresent("london");
    }

    public static void saveLondonWeatherToCache(WeatherForecast weatherForecast) {
        WEATHER_CACHE.put("london", weatherForecast);
    }

    public static WeatherForecast getWeatherFromCache(String location) {
        // Lower-casing makes lookups case-insensitive. It returns null on a miss or after expiry,
        // and a null location throws before the cache is touched.
        return WEATHER_CACHE.getIfPresent(location.toLowerCase());
    }

    public static void saveWeatherToCache(String location, WeatherForecast weatherForecast) {
        // A put replaces any entry under the same lower-cased key and restarts its 60-minute
        // expiry.
        WEATHER_CACHE.put(location.toLowerCase(), weatherForecast);
    }

    /**
     * Delegates to convertToCondition, so any code that method does not list gets the cloudy
     * image.
     */
    public static Image getWeatherImage(WeatherCode weatherCode) {
        WeatherCondition weatherCondition = convertToCondition(weatherCode);
        return weatherCondition.getImage();
    }

    public static WeatherCondition convertToCondition(WeatherCode weatherCode) {
        // Collapses the codes into six conditions, with mixed codes following their precipitation.
        // For example, MOSTLY_CLEAR_AND_RAIN is rainy, and any mix containing snow, flurries or
        // ice pellets is snowy even when rain is also named. A null code makes the switch throw
        // NullPointerException.
        return switch (weatherCode) {
            case CLEAR,
                 CLEAR_SUNNY,
                 MOSTLY_CLEAR -> WeatherCondition.SUNNY;
            case CLOUDY,
                 MOSTLY_CLOUDY,
                 FOG,
                 LIGHT_FOG,
                 MOSTLY_CLOUDY_AND_FOG,
                 MOSTLY_CLOUDY_AND_LIGHT_FOG -> WeatherCondition.CLOUDY;
            case PARTLY_CLOUDY,
                 MOSTLY_CLEAR_AND_FOG,
                 PARTLY_CLOUDY_AND_MOSTLY_CLEAR,
                 MOSTLY_CLEAR_AND_LIGHT_FOG,
                 PARTLY_CLOUDY_AND_LIGHT_FOG,
                 PARTLY_CLOUDY_AND_FOG -> WeatherCondition.PARTIALLY_CLOUDY;
            case DRIZZLE,
                 DRIZZLE_AND_FREEZING_DRIZZLE,
                 DRIZZLE_AND_FREEZING_RAIN,
                 LIGHT_RAIN,
                 LIGHT_RAIN_AND_FREEZING_DRIZZLE,
                 LIGHT_RAIN_AND_FREEZING_RAIN,
                 RAIN,
                 RAIN_AND_FREEZING_RAIN,
                 HEAVY_RAIN,
                 MOSTLY_CLOUDY_AND_RAIN,
                 PARTLY_CLOUDY_AND_RAIN,
                 MOSTLY_CLEAR_AND_RAIN,
                 FREEZING_DRIZZLE,
                 FREEZING_RAIN,
                 LIGHT_FREEZING_RAIN,
                 HEAVY_FREEZING_RAIN,
                 MOSTLY_CLEAR_AND_DRIZZLE,
                 MOSTLY_CLEAR_AND_FREEZING_DRIZZLE,
                 MOSTLY_CLEAR_AND_FREEZING_RAIN,
                 MOSTLY_CLEAR_AND_HEAVY_FREEZING_RAIN,
                 MOSTLY_CLEAR_AND_HEAVY_RAIN,
                 MOSTLY_CLEAR_AND_LIGHT_FREEZING_RAIN,
                 MOSTLY_CLEAR_AND_LIGHT_RAIN,
                 MOSTLY_CLOUDY_AND_DRIZZLE,
                 MOSTLY_CLOUDY_AND_FREEZING_DRIZZLE,
                 MOSTLY_CLOUDY_AND_FREEZING_RAIN,
                 MOSTLY_CLOUDY_AND_HEAVY_FREEZING_RAIN,
                 MOSTLY_CLOUDY_AND_HEAVY_RAIN,
                 MOSTLY_CLOUDY_AND_LIGHT_FREEZING_RAIN,
                 MOSTLY_CLOUDY_AND_LIGHT_RAIN,
                 PARTLY_CLOUDY_AND_DRIZZLE,
                 PARTLY_CLOUDY_AND_FREEZING_DRIZZLE,
                 PARTLY_CLOUDY_AND_HEAVY_FREEZING_RAIN,
                 PARTLY_CLOUDY_AND_HEAVY_RAIN,
                 PARTLY_CLOUDY_AND_LIGHT_FREEZING_RAIN,
                 PARTLY_CLOUDY_AND_LIGHT_RAIN -> WeatherCondition.RAINY;
            case SNOW,
                 DRIZZLE_AND_LIGHT_SNOW,
                 DRIZZLE_AND_SNOW,
                 LIGHT_RAIN_AND_ICE_PELLETS,
                 RAIN_AND_SNOW,
                 LIGHT_SNOW,
                 HEAVY_SNOW,
                 SNOW_AND_FREEZING_RAIN,
                 SNOW_AND_ICE_PELLETS,
                 MOSTLY_CLOUDY_AND_SNOW,
                 PARTLY_CLOUDY_AND_SNOW,
                 MOSTLY_CLEAR_AND_SNOW,
                 MOSTLY_CLEAR_AND_HEAVY_SNOW,
                 MOSTLY_CLEAR_AND_LIGHT_SNOW,
                 MOSTLY_CLOUDY_AND_HEAVY_SNOW,
                 MOSTLY_CLOUDY_AND_LIGHT_SNOW,
                 PARTLY_CLOUDY_AND_HEAVY_SNOW,
                 PARTLY_CLOUDY_AND_LIGHT_SNOW,
                 HEAVY_ICE_PELLETS,
                 ICE_PELLETS,
                 LIGHT_ICE_PELLETS,
                 FLURRIES,
                 MOSTLY_CLEAR_AND_FLURRIES,
                 MOSTLY_CLEAR_AND_HEAVY_ICE_PELLETS,
                 MOSTLY_CLEAR_AND_ICE_PELLETS,
                 MOSTLY_CLOUDY_AND_FLURRIES,
                 MOSTLY_CLOUDY_AND_HEAVY_ICE_PELLETS,
                 MOSTLY_CLOUDY_AND_ICE_PELLETS,
                 MOSTLY_CLOUDY_AND_LIGHT_ICE_PELLETS,
                 PARTLY_CLOUDY_AND_FLURRIES,
                 PARTLY_CLOUDY_AND_HEAVY_ICE_PELLETS,
                 PARTLY_CLOUDY_AND_ICE_PELLETS,
                 PARTLY_CLOUDY_AND_LIGHT_ICE_PELLETS,
                 FREEZING_RAIN_AND_HEAVY_ICE_PELLETS,
                 FREEZING_RAIN_AND_ICE_PELLETS,
                 DRIZZLE_AND_ICE_PELLETS,
                 MOSTLY_CLEAR_AND_LIGHT_ICE_PELLETS,
                 RAIN_AND_ICE_PELLETS -> WeatherCondition.SNOWY;
            case THUNDERSTORM,
                 MOSTLY_CLOUDY_AND_THUNDERSTORM,
                 PARTLY_CLOUDY_AND_THUNDERSTORM,
                 MOSTLY_CLEAR_AND_THUNDERSTORM -> WeatherCondition.STORMY;
            // Any code not listed above is shown as cloudy rather than causing a failure.
            default -> WeatherCondition.CLOUDY;
        };
    }

    /**
     * Rounds the bearing to the nearest 45-degree sector. For example, 22.5 gives 0.5, which
     * rounds up to index 1 (NE), while 337.5 and 350 both give index 8. The ninth "N" entry exists
     * so that bearings near 360 also map to north, and 360 itself becomes 0 through the modulo.
     */
    public static String convertDegreesToDirection(double degrees) {
        // Check for valid degree range
        if (degrees < 0 || degrees > 360) {
            // Bearings outside 0 to 360, such as -10 or 370, return the text "Invalid" instead of
            // being wrapped.
            return "Invalid";
        }
        // Normalize degrees to 0-360 range
        degrees %= 360;

        // Define directions corresponding to each 45-degree segment
        String[] directions = { "N", "NE", "E", "SE", "S", "SW", "W", "NW", "N" };

        // Calculate index based on degrees (divide by 45 for each direction)
        int index = (int) Math.round(degrees / 45);

        // Return the corresponding direction
        return directions[index];
    }

    /**
     * A forecast counts as current only when its first hourly entry has the same hour-of-day as
     * London time now. A null forecast or an empty hourly list is never valid, and only the hour
     * fields are compared, not the dates.
     */
    public static boolean isDataValid(WeatherForecast weatherForecast) {
        if (weatherForecast == null) {
            return false;
        }
        // The hourly list must not be null. convertResponseToWeatherForecast always sets one,
        // possibly empty.
        List<HourlyWeather> hourlyList = weatherForecast.getHourlyWeatherList();
        if (!hourlyList.isEmpty()) {
            // The first element is the first hourly record in the order the response supplied it.
            OffsetDateTime date = hourlyList.getFirst().getDateTime();
            // check validity using hour match
            return date.getHour() == TimeUtils.LondonTime.currentLocalTime().getHour();
        }
        return false;
    }

    /**
     * The response's location, hourly list and daily list must be non-null, as must each numeric
     * field used below, or doubleValue throws. Only dates present in the daily records reach
     * dailyWeatherList, in daily-record order. Dates that appear only in hourly data never do.
     */
    public static WeatherForecast convertResponseToWeatherForecast(WeatherForecastResponse response) {
        WeatherForecast weatherForecast = new WeatherForecast();
        weatherForecast.setLocation(response.location().name());

        List<HourlyWeather> hourlyWeatherList = new ArrayList<>();
        // The lists are attached before they are filled, so the add calls below populate the
        // returned forecast directly.
        weatherForecast.setHourlyWeatherList(hourlyWeatherList);
        List<DailyWeather> dailyWeatherList = new ArrayList<>();
        weatherForecast.setDailyWeatherList(dailyWeatherList);

        // Keys are the local date in each record's own offset, and each value collects the min and
        // max temperature for that date.
        HashMap<LocalDate, DailyWeather> summaryMap = new HashMap<>();

        List<WeatherData> hourlyDataList = response.hourlyForecast();
        for (WeatherData weatherData : hourlyDataList) {
            OffsetDateTime offsetDateTime = weatherData.recordedTime();
            // The temperature is extracted once and used for both the hourly entry and the daily
            // min/max. For example, hourly readings of 12, 9 and 15 on one date give min 12 and
            // max 12 from the first reading, then min 9, then max 15.
            double t = weatherData.temperature().doubleValue();
            // add hourly entry
            HourlyWeather hourlyWeather = createHourlyWeather(weatherData, offsetDateTime, t);
            hourlyWeatherList.add(hourlyWeather);

            // update daily summary
            LocalDate localDate = offsetDateTime.toLocalDate();
            DailyWeather dailyWeather = summaryMap.get(localDate);
            if (dailyWeather == null) {
                dailyWeather = new DailyWeather();
                // The summary keeps the date-time of the first hourly record seen for that date,
                // and the daily pass does not overwrite it.
                dailyWeather.setDateTime(offsetDateTime);
                dailyWeather.setMinTemperature(t);
                dailyWeather.setMaxTemperature(t);
                summaryMap.put(localDate, dailyWeather);
            } else {
                double minT = dailyWeather.getMinTemperature();
                double maxT = dailyWeather.getMaxTemperature();
                if (t < minT) {
                    dailyWeather.setMinTemperature(t);
                }
                if (t > maxT) {
                    dailyWeather.setMaxTemperature(t);
                }
            }
        }

        List<WeatherData> dailyWeatherDataList = response.dailyForecast();
        for (WeatherData weatherData : dailyWeatherDataList) {
            OffsetDateTime offsetDateTime = weatherData.recordedTime();
            LocalDate localDate = offsetDateTime.toLocalDate();
            // ignore past days
            if (localDate.isBefore(TimeUtils.LondonTime.currentLocalDate())) {
                continue;
            }
            DailyWeather dailyWeather = summaryMap.get(localDate);
            // Days built here are not put into summaryMap, so each such daily record creates its
            // own object.
            if (dailyWeather == null) {
                dailyWeather = new DailyWeather();
                dailyWeather.setDateTime(offsetDateTime);
                // no hourly data for this day, so min/max are marked invalid
                dailyWeather.setMinTemperature(INVALID_TEMPERATURE);
                dailyWeather.setMaxTemperature(INVALID_TEMPERATURE);
            }
            dailyWeather.setWeatherCode(weatherData.weatherCode());
            dailyWeather.setWindSpeed(weatherData.windSpeed().doubleValue());
            // The single daily temperature comes from the daily record and is stored apart from
            // the min and max derived from hourly samples.
            dailyWeather.setTemperature(weatherData.temperature().doubleValue());
            // add to daily list
            dailyWeatherList.add(dailyWeather);
        }
        return weatherForecast;
    }

    /**
     * Takes the already-extracted date-time and temperature so the caller's conversions are not
     * repeated.
     */
    private static HourlyWeather createHourlyWeather(WeatherData weatherData, OffsetDateTime offsetDateTime, double t) {
        HourlyWeather hourlyWeather = new HourlyWeather();
        hourlyWeather.setDateTime(offsetDateTime);
        hourlyWeather.setWeatherCode(weatherData.weatherCode());
        // Humidity is divided by 100, so 65 becomes 0.65. Rain, wind and temperature are copied
        // unscaled.
        hourlyWeather.setHumidity(weatherData.humidity().doubleValue() / 100);
        hourlyWeather.setRain(weatherData.rainIntensity().doubleValue());
        hourlyWeather.setWindSpeed(weatherData.windSpeed().doubleValue());
        hourlyWeather.setTemperature(t);
        hourlyWeather.setWindDirection(weatherData.windDirection().doubleValue());
        return hourlyWeather;
    }
}
