// Stand-in for the maker's gas meter reading (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

import uk.co.pelmedor.crm.meter.data.common.GasMeter;

public class TraditionalGasMeterReading extends MeterReading<GasMeter> {
}
