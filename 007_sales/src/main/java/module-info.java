/**
 * Declares an open sales module that reads the CRM shell and product modules and exports the sales
 * and quotation packages. It registers SalesManagementModule as its ShellModule service
 * implementation, so ServiceLoader can discover it.
 */
open module crm.desktop.ui.module.sales {
    requires crm.desktop.ui.shell.crm;
    requires crm.desktop.ui.module.product;

    exports uk.co.pelmedor.desktop.ui.module.sales;
    exports uk.co.pelmedor.desktop.ui.module.sales.quotation.launchpad;
    exports uk.co.pelmedor.desktop.ui.module.sales.quotation.electricity;
    exports uk.co.pelmedor.desktop.ui.module.sales.quotation.gas;
    exports uk.co.pelmedor.desktop.ui.module.sales.quotation.model;
    exports uk.co.pelmedor.desktop.ui.module.sales.quotation.device;
    exports uk.co.pelmedor.desktop.ui.module.sales.quotation.subscription;
    exports uk.co.pelmedor.desktop.ui.module.sales.component;

    provides uk.co.pelmedor.desktop.shell.ShellModule with uk.co.pelmedor.desktop.ui.module.sales.SalesManagementModule;
}
