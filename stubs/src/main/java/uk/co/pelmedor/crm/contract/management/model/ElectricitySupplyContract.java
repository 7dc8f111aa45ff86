// Stand-in for the maker's ElectricitySupplyContract (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import java.time.ZonedDateTime;

import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.product.management.model.SupplyDirection;

public class ElectricitySupplyContract extends EnergySupplyContract<ElectricityMeter> {
    private SupplyDirection supplyDirection;
    private boolean coolingOff;
    private ZonedDateTime coolingOffEndDate;

    public SupplyDirection getSupplyDirection() {
        return supplyDirection;
    }

    public boolean isCoolingOff() {
        return coolingOff;
    }

    public void setCoolingOff(boolean coolingOff) {
        this.coolingOff = coolingOff;
    }

    public ZonedDateTime getCoolingOffEndDate() {
        return coolingOffEndDate;
    }

    public void setCoolingOffEndDate(ZonedDateTime coolingOffEndDate) {
        this.coolingOffEndDate = coolingOffEndDate;
    }
}
