// Stand-in for the maker's DCCServicesConnectionFactory (uk.co.pelmedor.crm.dcc.services.client). There is
// no DCC environment behind the stand-in back end, so every service is on the local host.
package uk.co.pelmedor.crm.dcc.services.client;

public final class DCCServicesConnectionFactory {

    private static final DCCServicesConnectionFactory INSTANCE = new DCCServicesConnectionFactory();

    private DCCServicesConnectionFactory() {
    }

    public static DCCServicesConnectionFactory getInstance() {
        return INSTANCE;
    }

    public String getHostForEnvironment(DCCWebServices service) {
        return "https://localhost";
    }
}
