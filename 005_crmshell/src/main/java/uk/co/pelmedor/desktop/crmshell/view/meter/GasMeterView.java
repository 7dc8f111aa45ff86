/*
 * FXML-backed gas meter card, built through the shared view base with the injected shell.
 */
package uk.co.pelmedor.desktop.crmshell.view.meter;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class GasMeterView extends PelmedorFXMLView {

    @Inject
    public GasMeterView(CrmShell shell) {
        super(shell);
    }
}
