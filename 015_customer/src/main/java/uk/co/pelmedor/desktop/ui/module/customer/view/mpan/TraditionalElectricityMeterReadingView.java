/*
 * Singleton view for traditional electricity meter readings, built on the shared meter reading
 * base with the injected shell. getController casts the base presenter to the traditional
 * electricity controller.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.user.management.service.model.TraditionalMeterReading;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

@Singleton
public class TraditionalElectricityMeterReadingView extends MeterReadingViewBase<TraditionalMeterReading> {

    @Inject
    public TraditionalElectricityMeterReadingView(final CrmShell shell) {
        super(shell);
    }

    @Override
    public TraditionalElectricityMeterReadingController getController() {
        return (TraditionalElectricityMeterReadingController) getPresenter();
    }
}
