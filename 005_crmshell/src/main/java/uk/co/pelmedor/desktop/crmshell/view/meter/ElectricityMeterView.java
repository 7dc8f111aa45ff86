/*
 * Loads the electricity meter card through the shared FXML view base and returns its controller
 * with its concrete type.
 */
package uk.co.pelmedor.desktop.crmshell.view.meter;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class ElectricityMeterView extends PelmedorFXMLView {

    @Inject
    public ElectricityMeterView(CrmShell shell) {
        super(shell);
    }

    public ElectricityMeterController getController() {
        // A ClassCastException follows if the presenter is another type.
        return (ElectricityMeterController) getPresenter();
    }
}
