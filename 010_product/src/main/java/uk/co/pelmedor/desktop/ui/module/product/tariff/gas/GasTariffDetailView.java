/*
 * An injectable singleton view that passes the shell to its FXML base; getController casts the
 * presenter, so the FXML has to use GasTariffDetailController or the cast throws.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.gas;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class GasTariffDetailView extends PelmedorFXMLView {

    @Inject
    public GasTariffDetailView(CrmShell shell) {
        super(shell);
    }

    public GasTariffDetailController getController() {
        return (GasTariffDetailController) getPresenter();
    }
}
