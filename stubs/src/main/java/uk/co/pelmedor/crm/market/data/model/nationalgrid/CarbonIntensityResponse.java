// Stand-in for the maker's CarbonIntensityResponse model (uk.co.pelmedor.crm.market.data.model.nationalgrid).
package uk.co.pelmedor.crm.market.data.model.nationalgrid;

public class CarbonIntensityResponse extends NationalGridBaseResponse {
    private CarbonIntensity carbonIntensity;

    public CarbonIntensity getCarbonIntensity() {
        return carbonIntensity;
    }
}
