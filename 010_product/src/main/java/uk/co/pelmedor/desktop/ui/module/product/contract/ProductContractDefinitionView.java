/*
 * Injectable view that passes the shell on to PelmedorFXMLView, which supplies the rest of its
 * behaviour.
 */
package uk.co.pelmedor.desktop.ui.module.product.contract;

import jakarta.inject.Inject;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public class ProductContractDefinitionView extends PelmedorFXMLView {

    @Inject
    public ProductContractDefinitionView(CrmShell shell) {
        super(shell);
    }
}
