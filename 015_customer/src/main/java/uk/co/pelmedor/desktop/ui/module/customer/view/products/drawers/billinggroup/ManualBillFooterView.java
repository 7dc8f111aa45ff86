/*
 * Injected footer view: it hands the shell to the base view, and getController casts the base
 * view's presenter to ManualBillFooterController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class ManualBillFooterView extends PelmedorFXMLView{

    @Inject
    public ManualBillFooterView(CrmShell shell) {
        super(shell);
    }

    public ManualBillFooterController getController() {
        return (ManualBillFooterController) this.getPresenter();
    }

}
