/*
 * Injectable FXML view for the large electricity contract card; getController casts its presenter,
 * so the FXML must use LargeElectricityContractController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class LargeElectricityContractView extends PelmedorFXMLView {

    @Inject
    public LargeElectricityContractView(final CrmShell shell) {
        super(shell);
    }

    public LargeElectricityContractController getController() {
        return (LargeElectricityContractController) getPresenter();
    }
}
