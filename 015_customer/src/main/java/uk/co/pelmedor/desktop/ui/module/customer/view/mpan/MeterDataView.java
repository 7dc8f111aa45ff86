/*
 * An injectable FXML-backed view that returns its presenter typed as MeterDataController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class MeterDataView extends PelmedorFXMLView {

    @Inject
    public MeterDataView(CrmShell shell) {
        super(shell);
    }

    /**
     * The cast fails at runtime if the presenter is some other type.
     */
    public MeterDataController getController() {
        return (MeterDataController) getPresenter();
    }

}
