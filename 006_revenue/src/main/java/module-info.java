/**
 * Declares an open module that requires the CRM shell module, exports three revenue UI packages
 * and registers RevenueManagementModule as a ShellModule service.
 */
open module crm.desktop.ui.module.revenue {

    requires crm.desktop.ui.shell.crm;

    exports uk.co.pelmedor.desktop.ui.module.revenue;
    exports uk.co.pelmedor.desktop.ui.module.revenue.debt;
    exports uk.co.pelmedor.desktop.ui.module.revenue.revenue;

    provides uk.co.pelmedor.desktop.shell.ShellModule with uk.co.pelmedor.desktop.ui.module.revenue.RevenueManagementModule;
}
