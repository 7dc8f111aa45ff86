// Stand-in for the maker's service client ConsumptionDataService (uk.co.pelmedor.crm.meter.data.hub.service.client).
package uk.co.pelmedor.crm.meter.data.hub.service.client;

public interface ConsumptionDataService {
}
