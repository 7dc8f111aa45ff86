// Part of the stand-in back end: VMRServices, whose client the program binds but never calls.
package uk.co.pelmedor.crm.market.data.hub.service.client;

public class InMemoryVMRServices implements VMRServices {
}
