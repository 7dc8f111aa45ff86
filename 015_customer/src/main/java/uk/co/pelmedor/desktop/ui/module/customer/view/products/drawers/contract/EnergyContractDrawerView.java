/*
 * Adds a lazily built Meter tab to the contract drawer for energy supply contracts and tags the
 * drawer with an energy-specific style class. The meter view comes from an injected provider and
 * is bound to the drawer's session and, bidirectionally, its contract.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.contract;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.view.TabbedView;
import uk.co.pelmedor.desktop.ui.module.customer.view.mpan.MeterDataView;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class EnergyContractDrawerView extends ContractDrawerView {

    @Inject
    private Provider<MeterDataView> meterDataViewProvider;

    private MeterDataView meterDataView;

    @Inject
    public EnergyContractDrawerView(CrmShell shell) {
        super(shell);

        getStyleClass().add("energy-supply-drawer-view");

        TabbedView.Tab mpanTab = new TabbedView.Tab("Meter",
            new FontIcon(CrmIcon.MODULE_METER_MANAGEMENT));

        // The provider is field-injected after construction, so it is read only here, when the tab
        // first needs content; the bound view is then cached.
        mpanTab.setContentSupplier(() -> {

            if (meterDataView == null) {
                meterDataView = meterDataViewProvider.get();
                meterDataView.getController().sessionProperty().bind(sessionProperty());
                meterDataView.getController().contractProperty().bindBidirectional(contractProperty());
            }

            return meterDataView.getView();
        });

        getTabs().addAll(mpanTab);
    }
}
