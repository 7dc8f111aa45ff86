/*
 * The workflow module's session toolbar. It passes the shell, the module and a
 * WorkflowSessionStripCell provider to the base class, and its extra style class lets stylesheets
 * target it.
 */
package uk.co.pelmedor.desktop.ui.module.workflow;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmModuleToolBarWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Session;

@Singleton
public class WorkflowToolBar extends CrmModuleToolBarWithSessionSupport<WorkflowManagementModule, Session<?,?>> {

    @Inject
    public WorkflowToolBar(
            CrmShell shell
            , WorkflowManagementModule module
            , Provider<WorkflowSessionStripCell> cellProvider) {
        super(shell, module, cellProvider);
        getStyleClass().add("workflow-toolbar");
    }
}
