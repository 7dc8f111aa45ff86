// Stand-in for the maker's WeatherData model (uk.co.pelmedor.crm.market.data.model.weather).
package uk.co.pelmedor.crm.market.data.model.weather;

import java.time.OffsetDateTime;
import uk.co.pelmedor.crm.market.data.model.weather.referencedata.WeatherCode;

public record WeatherData(OffsetDateTime recordedTime, Double temperature, Double humidity, Double rainIntensity, Double windSpeed, Double windDirection, WeatherCode weatherCode) {
}
