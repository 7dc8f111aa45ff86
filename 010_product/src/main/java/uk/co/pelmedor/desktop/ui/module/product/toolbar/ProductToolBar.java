package uk.co.pelmedor.desktop.ui.module.product.toolbar;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmModuleToolBarWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.product.ProductManagementModule;
import uk.co.pelmedor.desktop.ui.module.product.ProductSession;

@Singleton
public class ProductToolBar extends CrmModuleToolBarWithSessionSupport<ProductManagementModule, ProductSession<?,?>> {
    /**
     * Creates a new instance of this class.
     *
     * @param shell        The shell that is hosting the CRM module.
     * @param module       The module which this tool bar belongs to.
     * @param cellProvider Supplies the cells shown for the sessions.
     */
    @Inject
    public ProductToolBar(CrmShell shell, ProductManagementModule module, Provider<ProductSessionStripCell> cellProvider) {
        // The provider gives a new strip cell for each session shown in the tool bar.
        super(shell, module, cellProvider);
        // Style class lets the product module style this tool bar apart from others.
        getStyleClass().add("product-toolbar");
    }
}
