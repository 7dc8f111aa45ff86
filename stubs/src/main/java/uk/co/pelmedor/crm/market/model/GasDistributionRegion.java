// Stand-in for the maker's GasDistributionRegion model (uk.co.pelmedor.crm.market.model): one gas
// local distribution zone.
package uk.co.pelmedor.crm.market.model;

import java.util.Objects;

public class GasDistributionRegion {

    private String ldz;
    private String areaName;

    public GasDistributionRegion(String ldz, String areaName) {
        this.ldz = ldz;
        this.areaName = areaName;
    }

    public String getLdz() {
        return ldz;
    }

    public String getAreaName() {
        return areaName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GasDistributionRegion other && Objects.equals(ldz, other.ldz);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(ldz);
    }
}
