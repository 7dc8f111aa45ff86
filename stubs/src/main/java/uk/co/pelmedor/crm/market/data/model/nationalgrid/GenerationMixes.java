// Stand-in for the maker's GenerationMixes model (uk.co.pelmedor.crm.market.data.model.nationalgrid).
package uk.co.pelmedor.crm.market.data.model.nationalgrid;

public class GenerationMixes {
    private Double windPercentage;
    private Double solarPercentage;
    private Double hydroPercentage;
    private Double biomassPercentage;
    private Double importsPercentage;
    private Double gasPercentage;
    private Double nuclearPercentage;

    public Double getWindPercentage() {
        return windPercentage;
    }

    public Double getSolarPercentage() {
        return solarPercentage;
    }

    public Double getHydroPercentage() {
        return hydroPercentage;
    }

    public Double getBiomassPercentage() {
        return biomassPercentage;
    }

    public Double getImportsPercentage() {
        return importsPercentage;
    }

    public Double getGasPercentage() {
        return gasPercentage;
    }

    public Double getNuclearPercentage() {
        return nuclearPercentage;
    }
}
