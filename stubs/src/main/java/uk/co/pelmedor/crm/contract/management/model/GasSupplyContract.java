// Stand-in for the maker's GasSupplyContract (uk.co.pelmedor.crm.contract.management.model).
package uk.co.pelmedor.crm.contract.management.model;

import uk.co.pelmedor.crm.meter.data.common.GasMeter;

public class GasSupplyContract extends EnergySupplyContract<GasMeter> {
}
