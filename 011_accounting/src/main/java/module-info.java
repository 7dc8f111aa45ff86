/**
 * Declares the accounting UI module, open for reflection at runtime; it reads the CRM shell and
 * workflow model modules, exports four packages and registers AccountingModule as a ShellModule
 * service.
 */
open module crm.desktop.ui.module.accounting {

    requires crm.desktop.ui.shell.crm;
    requires workflow.management.model;

    exports uk.co.pelmedor.desktop.ui.module.accounting;
    exports uk.co.pelmedor.desktop.ui.module.accounting.account;
    exports uk.co.pelmedor.desktop.ui.module.accounting.launchpad;
    exports uk.co.pelmedor.desktop.ui.module.accounting.model;

    provides uk.co.pelmedor.desktop.shell.ShellModule with uk.co.pelmedor.desktop.ui.module.accounting.AccountingModule;
}
