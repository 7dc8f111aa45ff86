/**
 * Opens this module to reflection, reads the broker model, the broker service client and the
 * shell, exports three packages and supplies BrokerManagementModule as its ShellModule service.
 */
open module crm.desktop.ui.module.broker {

    requires broker.management.model;
    requires broker.management.service.client;

    requires crm.desktop.ui.shell.crm;
    requires com.google.common;

    exports uk.co.pelmedor.desktop.ui.module.broker;
    exports uk.co.pelmedor.desktop.ui.module.broker.overview;
    exports uk.co.pelmedor.desktop.ui.module.broker.toolbar;

    provides uk.co.pelmedor.desktop.shell.ShellModule with uk.co.pelmedor.desktop.ui.module.broker.BrokerManagementModule;
}
