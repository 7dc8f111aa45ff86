/*
 * Carries one hour of a forecast as a mutable bean: a time, a weather code and several measured
 * values, each kept in its own field and read through a getter, on top of whatever its Timestamp
 * base holds.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.model;

import java.time.OffsetDateTime;

import uk.co.pelmedor.crm.market.data.model.weather.referencedata.WeatherCode;

/**
 * The weather of one hour; humidity is a fraction (0.65 for 65%).
 */
public class HourlyWeather extends Timestamp {
    /**
     * Equality of OffsetDateTime values compares the offset too, so the same instant given at two
     * different offsets is not equal.
     */
    private OffsetDateTime dateTime;
    private WeatherCode weatherCode;
    /**
     * The double fields start at 0.0, so a value that was never set cannot be told apart from a
     * real reading of zero.
     */
    private double temperature;
    private double humidity;
    private double rain;
    private double windSpeed;
    private double windDirection;
    private double estimatedEnergy;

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

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public double getRain() {
        return rain;
    }

    public void setRain(double rain) {
        this.rain = rain;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public double getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(double windDirection) {
        this.windDirection = windDirection;
    }

    public double getEstimatedEnergy() {
        return estimatedEnergy;
    }
}
