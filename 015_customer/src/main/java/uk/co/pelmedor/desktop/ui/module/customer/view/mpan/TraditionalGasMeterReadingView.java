/*
 * Singleton view for traditional gas meter readings, exposing its presenter as a
 * `TraditionalGasMeterReadingController`.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.crm.user.management.service.model.TraditionalGasMeterReading;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

@Singleton
public class TraditionalGasMeterReadingView extends MeterReadingViewBase<TraditionalGasMeterReading> {

    @Inject
    public TraditionalGasMeterReadingView(CrmShell shell) {
        super(shell);
    }

    @Override
    public TraditionalGasMeterReadingController getController() {
        // The cast requires the presenter to be that controller type; any other presenter throws a
        // `ClassCastException`.
        return (TraditionalGasMeterReadingController)getPresenter();
    }

}
