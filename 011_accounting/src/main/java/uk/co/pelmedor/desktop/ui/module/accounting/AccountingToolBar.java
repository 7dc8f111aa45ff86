/*
 * Single toolbar for the accounting module, which hands the shell, the module and a provider of
 * AccountingSessionStripCell to the base session toolbar and adds the workflow-toolbar style
 * class.
 */
package uk.co.pelmedor.desktop.ui.module.accounting;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmModuleToolBarWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Session;

@Singleton
public class AccountingToolBar
        extends CrmModuleToolBarWithSessionSupport<AccountingModule, Session<?, ?>> {

    @Inject public AccountingToolBar(CrmShell shell, AccountingModule module,
            Provider<AccountingSessionStripCell> cellProvider) {
        super(shell, module, cellProvider);

        getStyleClass().add("workflow-toolbar");
    }

}
