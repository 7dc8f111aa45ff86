/*
 * The one electricity quotation session view. Its session property is bound to the electricity
 * quotation session the sales module has selected. It reuses the rate plan session view style
 * class.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.electricity;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionView;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.ElectricityRatePlanSession;
import uk.co.pelmedor.desktop.ui.module.sales.SalesManagementModule;

@Singleton
public class ElectricityQuotationSessionView extends SessionView<ElectricityRatePlanSession> {

    @Inject
    public ElectricityQuotationSessionView(CrmShell shell, SalesManagementModule module) {
        super(shell);
        sessionProperty().bind(module.selectedElectricityQuotationSessionProperty());
        getStyleClass().add("rate-plan-session-view");

    }
}
