// Stand-in for the maker's WeatherServices client (uk.co.pelmedor.crm.market.data.hub.service.client).
package uk.co.pelmedor.crm.market.data.hub.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.market.data.model.weather.WeatherForecastResponse;

public interface WeatherServices {

    Call<WeatherForecastResponse> getWeatherForecastForLocation(String location);
}
