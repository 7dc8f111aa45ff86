/*
 * View built on PelmedorFXMLView with the injected shell; getController returns its presenter cast
 * to ProfileClassController, so the presenter must be of that type.
 */
package uk.co.pelmedor.desktop.ui.module.product.views;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class ProfileClassView extends PelmedorFXMLView {

    @Inject
    public ProfileClassView(CrmShell shell) {
        super(shell);
    }

    public ProfileClassController getController() {
        return (ProfileClassController) getPresenter();
    }
}
