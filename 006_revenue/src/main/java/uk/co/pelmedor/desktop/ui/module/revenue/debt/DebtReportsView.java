/*
 * Singleton, injectable view that hands the shell to its FXML view base class and adds no
 * behaviour of its own.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.debt;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class DebtReportsView extends PelmedorFXMLView {

    @Inject
    public DebtReportsView(CrmShell crmShell) {
        super(crmShell);
    }

}
