/*
 * Groups one location's forecast: its name plus the hourly and daily lists, stored and returned by
 * reference through plain accessors.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.model;

import java.util.List;

/**
 * The forecast of one location: hourly entries first to last, one daily entry per day from today.
 */
public class WeatherForecast {
    private String location;
    private List<HourlyWeather> hourlyWeatherList;
    private List<DailyWeather> dailyWeatherList;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<HourlyWeather> getHourlyWeatherList() {
        return hourlyWeatherList;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show through
     * getHourlyWeatherList; null until set.
     */
    public void setHourlyWeatherList(List<HourlyWeather> hourlyWeatherList) {
        this.hourlyWeatherList = hourlyWeatherList;
    }

    public List<DailyWeather> getDailyWeatherList() {
        return dailyWeatherList;
    }

    public void setDailyWeatherList(List<DailyWeather> dailyWeatherList) {
        this.dailyWeatherList = dailyWeatherList;
    }
}
