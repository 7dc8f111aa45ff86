// Stand-in for the maker's location of a weather forecast (uk.co.pelmedor.crm.market.data.model.weather).
package uk.co.pelmedor.crm.market.data.model.weather;

public record WeatherLocation(String name) {
}
