// Part of the stand-in back end: DailyProfileCoefficientsServices, whose client the program binds but never calls.
package uk.co.pelmedor.crm.market.data.hub.service.client;

public class InMemoryDailyProfileCoefficientsServices implements DailyProfileCoefficientsServices {
}
