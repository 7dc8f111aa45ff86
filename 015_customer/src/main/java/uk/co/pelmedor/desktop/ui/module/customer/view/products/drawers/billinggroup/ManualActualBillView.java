/*
 * Injected view for the actual-bill form: it hands the shell to the base view, and getController
 * casts the base view's presenter to ManualActualBillController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class ManualActualBillView extends PelmedorFXMLView {

    @Inject
    public ManualActualBillView(CrmShell shell) {
        super(shell);
    }

    public ManualActualBillController getController() {
        return (ManualActualBillController) this.getPresenter();
    }

}
