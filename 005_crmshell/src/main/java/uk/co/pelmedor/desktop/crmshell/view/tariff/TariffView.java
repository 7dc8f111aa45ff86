/*
 * FXML-backed tariff view; @Singleton makes the injector hand out one shared instance for every
 * request.
 */
package uk.co.pelmedor.desktop.crmshell.view.tariff;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class TariffView extends PelmedorFXMLView {

    @Inject
    public TariffView(CrmShell shell) {
        super(shell);
    }
}
