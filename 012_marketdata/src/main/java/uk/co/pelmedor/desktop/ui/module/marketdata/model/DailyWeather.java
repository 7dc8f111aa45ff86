/*
 * Mutable holder of one day's weather, filled through setters: time, weather code, temperature,
 * minimum, maximum and wind speed.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.model;

import java.time.OffsetDateTime;

import uk.co.pelmedor.crm.market.data.model.weather.referencedata.WeatherCode;

/**
 * The weather of one day; min/max come from that day's hourly readings.
 */
public class DailyWeather {
    private OffsetDateTime dateTime;
    private WeatherCode weatherCode;
    private double temperature;
    /**
     * The double fields start at 0.0 until set, so an unset value cannot be told apart from a real
     * zero.
     */
    private double minTemperature;
    private double maxTemperature;
    private double windSpeed;

    public OffsetDateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(OffsetDateTime dateTime) {
        this.dateTime = dateTime;
    }

    public WeatherCode getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(WeatherCode weatherCode) {
        this.weatherCode = weatherCode;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(double minTemperature) {
        this.minTemperature = minTemperature;
    }

    public double getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(double maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }
}
