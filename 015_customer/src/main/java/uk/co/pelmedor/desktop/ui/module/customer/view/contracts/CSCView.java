/*
 * Injectable view built on the shell's FXML view base; getController exposes its presenter cast to
 * CSCController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.contracts;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class CSCView extends PelmedorFXMLView {

    @Inject
    public CSCView(CrmShell crmShell) {
        super(crmShell);
    }

    public CSCController getController() {
        return (CSCController) getPresenter();
    }
}
