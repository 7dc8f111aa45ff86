/*
 * The one pane that takes the electricity rate plan overview view from the shell and shows its
 * view node. It exposes the wrapped view so the quotation session can reach its controller.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.electricity;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import javafx.scene.layout.StackPane;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity.ElectricityRatePlanOverviewView;

@Singleton
public class ElectricityQuotationOverviewView extends StackPane {

    private final ElectricityRatePlanOverviewView wrappedView;

    @Inject
    public ElectricityQuotationOverviewView(CrmShell shell) {
        wrappedView = shell.getInstance(ElectricityRatePlanOverviewView.class);
        getChildren().add(wrappedView.getView());
    }

    public ElectricityRatePlanOverviewView getWrappedView() {
        return wrappedView;
    }
}
