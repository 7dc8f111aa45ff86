/*
 * Singleton FXML view for the launch pad, built through the shell, exposing its loaded presenter
 * as the typed controller.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.launchpad;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class QuotationsLaunchPadView extends PelmedorFXMLView {

    @Inject
    public QuotationsLaunchPadView(CrmShell shell) {
        super(shell);
    }

    /**
     * The cast throws `ClassCastException` if the loaded presenter is not a
     * `QuotationsLaunchPadController`.
     */
    public QuotationsLaunchPadController getController() {
        return (QuotationsLaunchPadController) getPresenter();
    }
}
