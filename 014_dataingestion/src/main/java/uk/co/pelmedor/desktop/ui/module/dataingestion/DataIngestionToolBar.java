/*
 * Provides the module's singleton toolbar on top of the shared CRM toolbar base, and adds the
 * data-ingestion-toolbar style class so stylesheets can target it.
 */
package uk.co.pelmedor.desktop.ui.module.dataingestion;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmModuleToolBar;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

@Singleton
public class DataIngestionToolBar extends CrmModuleToolBar<DataIngestionModule> {
    @Inject
    public DataIngestionToolBar(CrmShell shell, DataIngestionModule module) {
        super(shell, module);
        getStyleClass().add("data-ingestion-toolbar");
    }
}
