// Stand-in for the maker's model EnergySupplier (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public class EnergySupplier {

    private String mpid;
    private String name;
    private String url;
    private String validFrom;
    private String validTo;

    public String getMpid() {
        return mpid;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }
}
