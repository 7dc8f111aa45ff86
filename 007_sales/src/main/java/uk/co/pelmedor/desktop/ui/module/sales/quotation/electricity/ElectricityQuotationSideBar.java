/*
 * The one pane that takes the electricity rate plan sidebar from the shell and adds it directly as
 * a child. It exposes the sidebar so the quotation session can connect its description editing and
 * session binding.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.electricity;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import javafx.scene.layout.StackPane;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.ElectricityRatePlanSideBar;

@Singleton
public class ElectricityQuotationSideBar extends StackPane {

    private final ElectricityRatePlanSideBar wrappedView;

    @Inject
    public ElectricityQuotationSideBar(CrmShell shell) {
        wrappedView = shell.getInstance(ElectricityRatePlanSideBar.class);
        getChildren().add(wrappedView);
    }

    public ElectricityRatePlanSideBar getWrappedView() {
        return wrappedView;
    }
}
