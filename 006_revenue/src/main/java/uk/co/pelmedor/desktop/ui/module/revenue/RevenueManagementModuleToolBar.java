package uk.co.pelmedor.desktop.ui.module.revenue;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmModuleToolBar;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

/**
 * The toolbar shown for the {@link RevenueManagementModule}.
 */
@Singleton
public class RevenueManagementModuleToolBar extends CrmModuleToolBar<RevenueManagementModule> {

    /**
     * Constructs a new {@link RevenueManagementModuleToolBar}
     *
     * @param shell  the reference to the CRM shell
     * @param module the reference to the Revenue module
     */
    @Inject
    public RevenueManagementModuleToolBar(CrmShell shell, RevenueManagementModule module) {
        // The style class lets revenue.css target this toolbar without affecting other module
        // toolbars.
        super(shell, module);
        getStyleClass().add("revenue-toolbar");
    }
}
