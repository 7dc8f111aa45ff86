/*
 * Preferences page for developer settings, passing a "Show customer GID" label and the shell's
 * matching property to addBox.
 */
package uk.co.pelmedor.desktop.crmshell.preferences;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.preferences.CategoryView;

public class DeveloperCategoryView extends CategoryView {

    @Inject
    public DeveloperCategoryView(CrmShell shell) {
        super(shell);
        addBox("Show customer GID", shell.showCustomerGIDProperty());
    }
}
