/**
 * The module is declared open so that the injector can reach the private fields and the private
 * nested classes reflectively.
 */
open module crm.desktop.ui.module.workflow {
    requires crm.desktop.ui.shell.crm;
    requires workflow.management.model;

    exports uk.co.pelmedor.desktop.ui.module.workflow;
    exports uk.co.pelmedor.desktop.ui.module.workflow.bucket;
    exports uk.co.pelmedor.desktop.ui.module.workflow.dialogs;
    exports uk.co.pelmedor.desktop.ui.module.workflow.workflow;
    exports uk.co.pelmedor.desktop.ui.module.workflow.launchpad;
    exports uk.co.pelmedor.desktop.ui.module.workflow.task;
    exports uk.co.pelmedor.desktop.ui.module.workflow.launchpad.items;

    // The shell finds this module through the service loader via this declaration.
    provides uk.co.pelmedor.desktop.shell.ShellModule with
            uk.co.pelmedor.desktop.ui.module.workflow.WorkflowManagementModule;
}
