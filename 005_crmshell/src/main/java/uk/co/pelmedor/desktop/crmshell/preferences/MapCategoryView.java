/*
 * Preferences page for map settings, passing a "Show Satellite Images" label and the shell's
 * satellite map property to addBox.
 */
package uk.co.pelmedor.desktop.crmshell.preferences;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.preferences.CategoryView;

public class MapCategoryView extends CategoryView {

    @Inject
    public MapCategoryView(CrmShell shell) {
        super(shell);
        addBox("Show Satellite Images", shell.showSatelliteMapProperty());
    }
}
