// Stand-in for the maker's WeatherForecastResponse model (uk.co.pelmedor.crm.market.data.model.weather).
package uk.co.pelmedor.crm.market.data.model.weather;

import java.util.List;

public record WeatherForecastResponse(WeatherLocation location, List<WeatherData> hourlyForecast, List<WeatherData> dailyForecast) {
}
