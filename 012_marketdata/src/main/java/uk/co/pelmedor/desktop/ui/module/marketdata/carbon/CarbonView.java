/*
 * Singleton view for the carbon module, built with the injected CrmShell. getController casts the
 * presenter, so the FXML's controller must be a CarbonController or the cast fails.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.carbon;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class CarbonView extends PelmedorFXMLView {

    @Inject
    public CarbonView(CrmShell crmShell) {
        super(crmShell);
    }

    public CarbonController getController() {
        return ((CarbonController) getPresenter());
    }

}
