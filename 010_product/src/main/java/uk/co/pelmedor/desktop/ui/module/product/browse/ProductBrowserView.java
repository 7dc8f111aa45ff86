/*
 * A singleton FXML view built with the CRM shell; getController casts its presenter to
 * ProductBrowserController, so the paired presenter must be that type.
 */
package uk.co.pelmedor.desktop.ui.module.product.browse;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class ProductBrowserView extends PelmedorFXMLView {

    @Inject
    public ProductBrowserView(CrmShell shell) {
        super(shell);
    }

    public ProductBrowserController getController() {
        return (ProductBrowserController) getPresenter();
    }
}
