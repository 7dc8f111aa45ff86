/*
 * Singleton view that always shows the gas session currently selected in the sales management
 * module, and carries a style class for styling.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.gas;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.gas.GasRatePlanSession;
import uk.co.pelmedor.desktop.ui.module.sales.SalesManagementModule;

@Singleton
public class GasQuotationSessionView extends SessionView<GasRatePlanSession> {


    @Inject
    public GasQuotationSessionView(CrmShell shell, SalesManagementModule module) {
        super(shell);
        // Once bound, the session property can no longer be set directly; switching sessions has
        // to go through the module's selection property.
        sessionProperty().bind(module.selectedGasQuotationSessionProperty());
        getStyleClass().add("rate-plan-session-view");
    }


}
