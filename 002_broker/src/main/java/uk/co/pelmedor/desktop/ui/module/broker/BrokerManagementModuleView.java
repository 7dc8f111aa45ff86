/*
 * Lays out the broker module with its toolbar on top and a stack pane in the center. The stack
 * holds the broker browser start page and the instance session view. updateActiveView picks one of
 * them from the start-page flag or from the BROKER_INSTANCE display key. The other nodes stay in
 * the stack but are hidden and unmanaged, so each keeps its state between switches.
 */
package uk.co.pelmedor.desktop.ui.module.broker;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.desktop.crmshell.CrmModuleView;
import uk.co.pelmedor.desktop.ui.module.broker.toolbar.BrokerToolBar;

@Singleton
public class BrokerManagementModuleView extends CrmModuleView<BrokerManagementModule> {

    private final Provider<BrokerInstanceSessionView> brokerInstanceSessionViewProvider;
    /**
     * Created on the first switch to an instance and reused after that.
     */
    private BrokerInstanceSessionView brokerInstanceSessionView;

    private final BrokerBrowserView brokerBrowserView;
    private Node activeView;

    private final StackPane centerStackPane;

    @Inject
    public BrokerManagementModuleView(BrokerManagementModule module,
                                      BrokerToolBar brokerToolBar,
                                      BrokerBrowserView brokerBrowserView,
                                      Provider<BrokerInstanceSessionView> brokerInstanceSessionViewProvider) {
        super(module);
        this.brokerBrowserView = brokerBrowserView;
        this.brokerInstanceSessionViewProvider = brokerInstanceSessionViewProvider;

        centerStackPane = new StackPane();

        setTop(brokerToolBar);
        setCenter(centerStackPane);

        // Runs only after centerStackPane is assigned, because updateActiveView adds nodes to it.
        updateActiveView("initial update from constructor");
    }

    public void refreshStartPage() {
        brokerBrowserView.getController().loadData();
    }

    @Override
    protected void updateActiveView(String reason) {
        super.updateActiveView(reason);
        // The previous view is hidden and excluded from layout rather than removed.
        if (activeView != null) {
            activeView.setManaged(false);
            activeView.setVisible(false);
        }
        if (isShowStartPage()) {
            activeView = brokerBrowserView.getView();
        } else if (getDisplay() != null && BrokerManagementModule.BROKER_INSTANCE.equals(getDisplay())) {
            if (brokerInstanceSessionView == null) {
                brokerInstanceSessionView = brokerInstanceSessionViewProvider.get();
            }
            activeView = brokerInstanceSessionView;
        }
        // Each view is added to the stack once; later switches only toggle its visibility.
        if (!centerStackPane.getChildren().contains(activeView)) {
            centerStackPane.getChildren().add(activeView);
            StackPane.setAlignment(activeView, Pos.TOP_CENTER);
        }
        activeView.setManaged(true);
        activeView.setVisible(true);

        // Focus is requested after the current work on the FX application thread has finished,
        // once the view has been made visible.
        Platform.runLater(activeView::requestFocus);
    }
}
