/*
 * Singleton FXML view built with the CRM shell. getController casts the presenter, so the loaded
 * controller must be a WholesalePriceController or the cast throws.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.wholesaleprice;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class WholesalePriceView extends PelmedorFXMLView {

    @Inject
    public WholesalePriceView(CrmShell shell) {
        super(shell);
    }

    public WholesalePriceController getController() {
        return (WholesalePriceController) getPresenter();
    }
}
