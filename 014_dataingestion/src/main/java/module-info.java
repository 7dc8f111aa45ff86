/**
 * Declares an open module whose packages allow deep reflection at runtime, and exports the main
 * and launchpad packages.
 */
open module crm.desktop.ui.module.dataingestion {
  requires crm.desktop.ui.shell.crm;
  requires license4j;
  requires com.flexganttfx.core;
  requires com.flexganttfx.model;
  requires com.flexganttfx.view;
  requires com.flexganttfx.extras;

  exports uk.co.pelmedor.desktop.ui.module.dataingestion;
  exports uk.co.pelmedor.desktop.ui.module.dataingestion.launchpad;

  // Registers DataIngestionModule as a ServiceLoader provider of ShellModule.
  provides uk.co.pelmedor.desktop.shell.ShellModule with
      uk.co.pelmedor.desktop.ui.module.dataingestion.DataIngestionModule;
}
