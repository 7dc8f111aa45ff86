// Stand-in for the maker's meters found at an address (uk.co.pelmedor.crm.meter.data.common).
package uk.co.pelmedor.crm.meter.data.common;

import java.util.List;

public class UtilitySearchResults {

    private final List<ElectricityMeter> electricityMeters;
    private final List<GasMeter> gasMeters;

    public UtilitySearchResults(List<ElectricityMeter> electricityMeters, List<GasMeter> gasMeters) {
        this.electricityMeters = electricityMeters;
        this.gasMeters = gasMeters;
    }

    public List<ElectricityMeter> getElectricityMeters() {
        return electricityMeters;
    }

    public List<GasMeter> getGasMeters() {
        return gasMeters;
    }
}
