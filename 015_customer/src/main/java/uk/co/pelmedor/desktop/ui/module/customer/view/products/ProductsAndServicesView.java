/*
 * Single shared FXML view for the products and services screen, created once per injector;
 * getController casts its presenter to ProductsAndServicesController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class ProductsAndServicesView extends PelmedorFXMLView {

    @Inject
    public ProductsAndServicesView(final CrmShell shell) {
        super(shell);
    }

    public ProductsAndServicesController getController() {
        return (ProductsAndServicesController) getPresenter();
    }

}
