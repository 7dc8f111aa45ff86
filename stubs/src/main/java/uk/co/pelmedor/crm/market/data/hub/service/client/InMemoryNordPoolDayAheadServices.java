// Part of the stand-in back end: NordPoolDayAheadServices, whose client the program binds but never calls.
package uk.co.pelmedor.crm.market.data.hub.service.client;

public class InMemoryNordPoolDayAheadServices implements NordPoolDayAheadServices {
}
