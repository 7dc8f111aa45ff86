/**
 * Opens every package for reflection, exports the contract UI packages, and registers
 * ContractManagementModule as an implementation of the shell's ShellModule service for service
 * loading.
 */
open module crm.desktop.ui.module.contract {
    exports uk.co.pelmedor.desktop.ui.module.contract;
    exports uk.co.pelmedor.desktop.ui.module.contract.browser;
    exports uk.co.pelmedor.desktop.ui.module.contract.pcd;
    exports uk.co.pelmedor.desktop.ui.module.contract.toolbar;
    exports uk.co.pelmedor.desktop.ui.module.contract.util;

    requires crm.desktop.ui.shell.crm;
    requires org.apache.commons.lang3;
    requires com.google.common;

    provides uk.co.pelmedor.desktop.shell.ShellModule
            with uk.co.pelmedor.desktop.ui.module.contract.ContractManagementModule;
}
