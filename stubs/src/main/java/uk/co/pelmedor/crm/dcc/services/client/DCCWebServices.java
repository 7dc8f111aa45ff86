// Stand-in for the maker's DCCWebServices enum (uk.co.pelmedor.crm.dcc.services.client): the DCC web
// services that the program reaches.
package uk.co.pelmedor.crm.dcc.services.client;

public enum DCCWebServices {
    SMKI_REPO_WEB_SERVICE, AD_HOC_DEVICE_CSR_SERVICE, BATCHED_DEVICE_CSR_SERVICE
}
