// Part of the stand-in back end: WeatherServices on the forecasts seeded under "weatherForecasts", dated
// by SeedDays.
package uk.co.pelmedor.crm.market.data.hub.service.client;

import java.util.List;

import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.SeedDays;
import uk.co.pelmedor.crm.market.data.model.weather.WeatherForecastResponse;

public class InMemoryWeatherServices implements WeatherServices {

    private final List<WeatherForecastResponse> forecasts = SeedDays.list("weatherForecasts", WeatherForecastResponse.class);

    @Override
    public Call<WeatherForecastResponse> getWeatherForecastForLocation(String location) {
        return forecasts.stream().filter(f -> f.location().name().equalsIgnoreCase(location)).findFirst()
                .map(Answers::ok).orElseGet(Answers::notFound);
    }
}
