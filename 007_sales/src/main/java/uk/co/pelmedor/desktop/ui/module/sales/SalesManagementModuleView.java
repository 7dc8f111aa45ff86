/*
 * Shows the sales module's content area below a fixed toolbar, one child view at a time.
 * updateActiveView, called from the constructor and overriding the base class's version, hides the
 * previous node. It then picks the launch pad when the start page is requested, or else the
 * session view that matches the module's screen key. Each child view is created from its provider
 * the first time it is needed and cached in a field, so later switches reuse the same instance.
 */
package uk.co.pelmedor.desktop.ui.module.sales;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.desktop.crmshell.CrmModuleView;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.device.DeviceQuotationSessionView;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.electricity.ElectricityQuotationSessionView;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.gas.GasQuotationSessionView;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.launchpad.QuotationsLaunchPadView;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.subscription.SubscriptionQuotationSessionView;

public class SalesManagementModuleView extends CrmModuleView<SalesManagementModule> {

    /**
     * The node currently shown; it is hidden and unmanaged before the next one is chosen.
     */
    private Node activeView;

    /**
     * The providers create views lazily, and the fields below cache the instance each one
     * produced.
     */
    private final Provider<QuotationsLaunchPadView> quotationsLaunchPadViewProvider;
    private final Provider<ElectricityQuotationSessionView> electricityQuotationSessionViewProvider;

    private final Provider<GasQuotationSessionView> gasQuotationSessionViewProvider;
    private final Provider<DeviceQuotationSessionView> deviceQuotationSessionViewProvider;
    private final Provider<SubscriptionQuotationSessionView> subscriptionQuotationSessionViewProvider;

    private QuotationsLaunchPadView quotationsLaunchPadView;
    private ElectricityQuotationSessionView electricityQuotationSessionView;

    private GasQuotationSessionView gasQuotationSessionView;
    private DeviceQuotationSessionView deviceQuotationSessionView;
    private SubscriptionQuotationSessionView subscriptionQuotationSessionView;

    @Inject
    public SalesManagementModuleView(
        SalesManagementModule module,
        SalesToolBar toolBar,
        Provider<QuotationsLaunchPadView> quotationsLaunchPadViewProvider,
        Provider<ElectricityQuotationSessionView> electricityQuotationSessionViewProvider,
        Provider<GasQuotationSessionView> gasQuotationSessionViewProvider,
        Provider<DeviceQuotationSessionView> deviceQuotationSessionViewProvider,
        Provider<SubscriptionQuotationSessionView> subscriptionQuotationSessionViewProvider
    ){
        super(module);

        this.quotationsLaunchPadViewProvider = quotationsLaunchPadViewProvider;
        this.electricityQuotationSessionViewProvider = electricityQuotationSessionViewProvider;
        this.gasQuotationSessionViewProvider = gasQuotationSessionViewProvider;
        this.deviceQuotationSessionViewProvider = deviceQuotationSessionViewProvider;
        this.subscriptionQuotationSessionViewProvider = subscriptionQuotationSessionViewProvider;

        setTop(toolBar);

        // Chooses the first view right away instead of waiting for a display change.
        updateActiveView("initial update from constructor");
    }

    /**
     * Reloads the launch pad's data by asking its controller to load again.
     */
    @Override
    protected void refreshStartPage() {
        quotationsLaunchPadViewProvider.get().getController().loadData();
    }

    @Override
    protected void updateActiveView(String reason) {
        super.updateActiveView(reason);

        // The old node is made unmanaged as well as invisible, so it stops taking space in the
        // layout.
        if(activeView!=null){
            activeView.setManaged(false);
            activeView.setVisible(false);
        }

        // The start page takes precedence over any screen key.
        if(isShowStartPage()){
            if (quotationsLaunchPadView == null) {
                quotationsLaunchPadView = quotationsLaunchPadViewProvider.get();
            }
            // The launch pad exposes its node through getView(), while each session view is used
            // directly as the node.
            activeView = quotationsLaunchPadView.getView();
        }
        else if(getDisplay()!=null) {
            // A key with no case, such as UNKNOWN_SESSION, leaves activeView unchanged, so the
            // view shown before is made visible again below.
            switch (getDisplay()){
                case SalesManagementModule.ELECTRICITY_QUOTATION_SESSION -> {
                    if(electricityQuotationSessionView==null){
                        electricityQuotationSessionView = electricityQuotationSessionViewProvider.get();
                    }
                    activeView = electricityQuotationSessionView;
                }
                case SalesManagementModule.GAS_QUOTATION_SESSION -> {
                    if(gasQuotationSessionView==null){
                        gasQuotationSessionView = gasQuotationSessionViewProvider.get();
                    }
                    activeView = gasQuotationSessionView;
                }
                case SalesManagementModule.DEVICE_QUOTATION_SESSION -> {
                    if(deviceQuotationSessionView==null){
                        deviceQuotationSessionView = deviceQuotationSessionViewProvider.get();
                    }
                    activeView = deviceQuotationSessionView;
                }
                case SalesManagementModule.SUBSCRIPTION_QUOTATION_SESSION -> {
                    if(subscriptionQuotationSessionView==null){
                        subscriptionQuotationSessionView = subscriptionQuotationSessionViewProvider.get();
                    }
                    activeView = subscriptionQuotationSessionView;
                }
            }
        }

        // A JavaFX node can have only one parent, so a chosen view that sits in another Pane is
        // removed from it before it becomes the center.
        if(!getChildren().contains(activeView)){
            if(activeView.getParent()!=null){
                Parent parent = activeView.getParent();
                if (parent instanceof Pane pane) {
                    pane.getChildren().remove(activeView);
                }
            }

            setCenter(activeView);
            // Sets a StackPane alignment constraint on the node; it takes effect only when a
            // StackPane lays the node out.
            StackPane.setAlignment(activeView, Pos.TOP_CENTER);
        }

        activeView.setManaged(true);
        activeView.setVisible(true);
        // Focus is requested in a later runnable on the FX thread, after the visibility and layout
        // changes above.
        Platform.runLater(() -> activeView.requestFocus());
    }


}
