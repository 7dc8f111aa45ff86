/*
 * Provides the editor for a new gas reading, which treats the meter as having a single implicit
 * register with id "01". Every meter change replaces the new reading's register entries with one
 * entry for that register. Both updateMultiplier and validate have empty bodies, so neither copies
 * multipliers nor changes validity.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import uk.co.pelmedor.crm.meter.data.common.GasMeter;
import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalGasMeterReading;

public class GasMeterReadingsEditor extends MeterReadingsEditor<GasMeter, TraditionalGasMeterReading> {

    private final TraditionalGasMeterReading newReading = new TraditionalGasMeterReading();

    public GasMeterReadingsEditor() {
        setNewReading(newReading);

        meterProperty().addListener(it -> {

            // The register is built fresh on each change and only passes its id and multiplier to
            // the reading entry.
            MeterRegister implicitRegister = new MeterRegister();
            implicitRegister.setRegisterId("01");

            // normalises the digit count to at least five
            implicitRegister.setNumberOfRegisterDigits(Math.max(5, getMeter().getNumberOfDialsOrDigits()));

            RegisterReading reading = new RegisterReading();
            reading.setRegisterId(implicitRegister.getRegisterId());
            reading.setRegisterMultiplier(implicitRegister.getRegisterMultiplier());
            // Replaces earlier entries on every meter change.
            getNewReading().getRegisterReadings().clear();
            getNewReading().getRegisterReadings().add(reading);
        });
    }

    @Override
    protected void updateMultiplier(TraditionalGasMeterReading previousReading) {

    }

    @Override
    protected void validate() {

    }
}
