/*
 * Lays out the module as the contract toolbar on top with a stack pane in the center.
 * updateActiveView hides the current child, picks the browser page when the start page is shown or
 * the PCD session view when the display is PCD, and shows the result. Each view is created lazily
 * from its provider only once and added to the stack on first use. Views are never removed, only
 * hidden and unmanaged.
 */
package uk.co.pelmedor.desktop.ui.module.contract;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.desktop.crmshell.CrmModuleView;
import uk.co.pelmedor.desktop.ui.module.contract.browser.ContractBrowserPageView;
import uk.co.pelmedor.desktop.ui.module.contract.pcd.PCDSessionView;
import uk.co.pelmedor.desktop.ui.module.contract.toolbar.ContractToolBar;

@Singleton
public class ContractManagementModuleView extends CrmModuleView<ContractManagementModule> {

    private final Provider<ContractBrowserPageView> contractBrowserPageViewProvider;
    private final Provider<PCDSessionView> pcdSessionViewProvider;
    private ContractBrowserPageView contractBrowserPageView;
    private PCDSessionView pcdSessionView;
    private Node activeView;

    private final StackPane centerStackPane;

    @Inject
    public ContractManagementModuleView(ContractManagementModule module,
                                        ContractToolBar productToolBar,
                                        Provider<ContractBrowserPageView> contractBrowserPageViewProvider,
                                        Provider<PCDSessionView> pcdSessionViewProvider) {
        super(module);

        this.contractBrowserPageViewProvider = contractBrowserPageViewProvider;
        this.pcdSessionViewProvider = pcdSessionViewProvider;

        // center stack pane

        centerStackPane = new StackPane();

        // assemble everything

        setTop(productToolBar);
        setCenter(centerStackPane);

        // This first pass runs before any session can have been selected.
        updateActiveView("initial update from constructor");
    }

    @Override
    protected void refreshStartPage() {
        // Depends on contractBrowserPageView having been created by an earlier updateActiveView
        // while the start page was showing.
        contractBrowserPageView.getController().refresh();
    }

    @Override
    protected void updateActiveView(String reason) {
        super.updateActiveView(reason);

        // hide the active view

        if (activeView != null) {
            // Unmanaged children do not take part in the StackPane's layout, so hidden views do
            // not affect its size.
            activeView.setManaged(false);
            activeView.setVisible(false);
        }

        // determine the active view

        if (isShowStartPage()) {
            if (contractBrowserPageView == null) {
                contractBrowserPageView = contractBrowserPageViewProvider.get();
            }
            activeView = contractBrowserPageView.getView();
        } else if (getDisplay() != null && getDisplay().equals(ContractManagementModule.PCD)) {
            if (pcdSessionView == null) {
                pcdSessionView = pcdSessionViewProvider.get();
            }
            activeView = pcdSessionView;
        }

        // add the active view

        if(!centerStackPane.getChildren().contains(activeView)) {
            centerStackPane.getChildren().add(activeView);
            StackPane.setAlignment(activeView, Pos.TOP_CENTER);
        }

        // show the active view

        activeView.setManaged(true);
        activeView.setVisible(true);

        // Focus is requested on a later pulse of the FX thread, after the visibility change has
        // been applied.
        Platform.runLater(() -> activeView.requestFocus());
    }

}
