/*
 * Injectable singleton view for the company debt screen, built on the shell through the shared
 * FXML view base class.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.debt;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class CompanyDebtView extends PelmedorFXMLView {

    @Inject
    public CompanyDebtView(CrmShell shell) {
        super(shell);
    }
}
