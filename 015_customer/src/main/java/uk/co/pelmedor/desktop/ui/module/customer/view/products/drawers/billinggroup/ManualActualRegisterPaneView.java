/*
 * Injected view for one register pane: it hands the shell to the base view, and getController
 * casts the base view's presenter to ManualActualRegisterPaneController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class ManualActualRegisterPaneView extends PelmedorFXMLView{

    @Inject
    public ManualActualRegisterPaneView(CrmShell shell) {
        super(shell);
    }

    public ManualActualRegisterPaneController getController() {
        return (ManualActualRegisterPaneController) this.getPresenter();
    }

}
