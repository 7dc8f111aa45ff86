/*
 * Wraps the region panel as a shell FXML view built with the injected CrmShell. getController
 * narrows the base presenter to ElectricityDistributionRegionController so callers can set the
 * region and its callback.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class ElectricityDistributionRegionView extends PelmedorFXMLView {
    @Inject
    public ElectricityDistributionRegionView(CrmShell shell) {
        super(shell);
    }

    @Override
    public ElectricityDistributionRegionController getController() {
        return (ElectricityDistributionRegionController) super.getPresenter();
    }
}
