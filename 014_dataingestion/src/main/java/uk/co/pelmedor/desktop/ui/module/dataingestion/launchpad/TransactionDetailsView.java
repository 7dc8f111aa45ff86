/*
 * Wraps the transaction details FXML as a singleton view; getController casts the base class
 * presenter to TransactionDetailsController so callers can set the transaction to show.
 */
package uk.co.pelmedor.desktop.ui.module.dataingestion.launchpad;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class TransactionDetailsView extends PelmedorFXMLView {

    @Inject
    public TransactionDetailsView(CrmShell shell) {
        super(shell);
    }

    public TransactionDetailsController getController() {
        return (TransactionDetailsController) getPresenter();
    }
}
