/*
 * A singleton toolbar for the Reporting module that adds the reporting-toolbar style class and
 * empties the left item area once the base class constructor has run.
 */
package uk.co.pelmedor.desktop.ui.module.reporting.view.toolbar;

import com.google.inject.Inject;

import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmModuleToolBarWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.reporting.ReportingModule;

@Singleton
public class ReportingModuleToolBar extends CrmModuleToolBarWithSessionSupport<ReportingModule, Object> {

    @Inject
    public ReportingModuleToolBar(
            CrmShell shell,
            ReportingModule module) {
        // The third argument to the base constructor is passed as null.
        super(shell, module, null);
        getStyleClass().add("reporting-toolbar");

        getLeftItems().clear();
    }
}
