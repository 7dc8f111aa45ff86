// Stand-in for the maker's model EnergySupplier (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

import java.time.LocalDate;

public class EnergySupplier {

    private String mpid;
    private String name;
    private String url;
    private LocalDate validFrom;
    private LocalDate validTo;

    public String getMpid() {
        return mpid;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public LocalDate getValidFrom() {
        return validFrom;
    }

    public LocalDate getValidTo() {
        return validTo;
    }
}
