/**
 * Declares an open module, so all its packages are open to reflection at runtime, and registers
 * ReportingModule as a ShellModule service provider.
 */
open module crm.desktop.ui.module.reporting {

  exports uk.co.pelmedor.desktop.ui.module.reporting;
  exports uk.co.pelmedor.desktop.ui.module.reporting.view;
  exports uk.co.pelmedor.desktop.ui.module.reporting.view.toolbar;

  requires crm.desktop.ui.shell.crm;

  provides uk.co.pelmedor.desktop.shell.ShellModule with
      uk.co.pelmedor.desktop.ui.module.reporting.ReportingModule;

}
