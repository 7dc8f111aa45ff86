/*
 * Injectable singleton FXML view built on the CRM shell. getController casts its presenter to the
 * distribution regions controller, so that cast fails for any other presenter type.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.regions.electricity;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class ElectricityDistributionRegionsView extends PelmedorFXMLView {

    @Inject
    public ElectricityDistributionRegionsView(CrmShell shell) {
        super(shell);
    }

    public ElectricityDistributionRegionsController getController() {
        return (ElectricityDistributionRegionsController) getPresenter();
    }
}
