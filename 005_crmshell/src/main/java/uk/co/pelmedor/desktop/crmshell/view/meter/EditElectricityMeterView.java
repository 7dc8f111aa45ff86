/*
 * Injected view for the electricity meter editor. getController casts its presenter to
 * EditElectricityMeterController, so any other presenter type throws ClassCastException.
 */
package uk.co.pelmedor.desktop.crmshell.view.meter;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class EditElectricityMeterView extends PelmedorFXMLView {

    @Inject
    public EditElectricityMeterView(CrmShell shell) {
        super(shell);
    }

    public EditElectricityMeterController getController() {
        return (EditElectricityMeterController) getPresenter();
    }
}
