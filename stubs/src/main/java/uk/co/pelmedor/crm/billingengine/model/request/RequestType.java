// Stand-in for the maker's RequestType (uk.co.pelmedor.crm.billingengine.model.request).
package uk.co.pelmedor.crm.billingengine.model.request;

public enum RequestType {
    SIMULATION, QUOTE, PREVIEW, FORMAL
}
