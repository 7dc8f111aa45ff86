/*
 * Builds the revenue module's screen: a titled page with a "Revenue Management" tab and a "Debt
 * Management" tab, wrapped in a scroll pane beneath the module toolbar. The constructor sets the
 * module screen and then calls updateActiveView. That call and any later one hide the previously
 * active node and, for a non-null display, show the node that matches the display value.
 */
package uk.co.pelmedor.desktop.ui.module.revenue;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.crmshell.CrmModuleView;
import uk.co.pelmedor.desktop.shell.controls.PrettyScrollPane;
import uk.co.pelmedor.desktop.shell.controls.TabPane;
import uk.co.pelmedor.desktop.ui.module.revenue.debt.DebtManagementPaneView;
import uk.co.pelmedor.desktop.ui.module.revenue.revenue.RevenueManagementPaneView;

@Singleton
public class RevenueManagementModuleView extends CrmModuleView<RevenueManagementModule> {

    private final PrettyScrollPane scrollPane;
    private Node activeView;

    /**
     * Constructs a new {@link RevenueManagementModuleView}
     *
     * @param module         the {@link RevenueManagementModule}
     * @param toolBar        the {@link RevenueManagementModuleToolBar}
     * @param revenueManagementPaneView the {@link RevenueManagementPaneView}
     * @param debtManagementPaneView the {@link DebtManagementPaneView}
     */
    @Inject
    public RevenueManagementModuleView(
            RevenueManagementModule module, RevenueManagementModuleToolBar toolBar,
            RevenueManagementPaneView revenueManagementPaneView, DebtManagementPaneView debtManagementPaneView) {
        super(module);

        TabPane tabPane = new TabPane();
        tabPane.setFillHeader(true);
        tabPane.addNameTab("Revenue Management", revenueManagementPaneView.getView());
        tabPane.addNameTab("Debt Management", debtManagementPaneView.getView());

        Label titleLabel = new Label("Revenue Management");
        titleLabel.getStyleClass().add("page-title");

        VBox centerPane = new VBox();
        centerPane.getStyleClass().addAll("crm-page", "revenue-management-page");
        centerPane.getChildren().addAll(titleLabel, tabPane);
        VBox.setVgrow(tabPane, Priority.ALWAYS);

        scrollPane = new PrettyScrollPane();
        // Fit to height lets the page VBox fill the viewport height, and the Vgrow setting above
        // then passes that extra height to the tab pane.
        scrollPane.setFitToHeight(true);
        scrollPane.setContent(centerPane);

        setTop(toolBar);
        setCenter(scrollPane);

        //TODO do we really need the screen names?
        module.setScreen(RevenueManagementModule.REVENUE_MANAGEMENT);

        // This call must come last because it needs scrollPane assigned. On this first call
        // activeView is still null, so nothing is hidden beforehand.
        updateActiveView("initial update from constructor");
    }

    @Override
    protected void updateActiveView(String reason) {
        super.updateActiveView(reason);

        // The old node is both unmanaged and hidden, so it neither shows nor takes layout space.
        // Because this step runs before the null-display check, a null display leaves no view
        // shown.
        if (activeView != null) {
            activeView.setManaged(false);
            activeView.setVisible(false);
        }

        if (getDisplay() == null) {
            return;
        }

        // Only the display value REVENUE_MANAGEMENT maps to the scroll pane. Any other non-null
        // value creates a new Label each time as the active node.
        if (getDisplay().equals(RevenueManagementModule.REVENUE_MANAGEMENT)) {
            activeView = scrollPane;
        } else {
            activeView = new Label("No View");
        }

        activeView.setManaged(true);
        activeView.setVisible(true);
        // The focus request is deferred with runLater, so it runs on the FX thread after this call
        // returns rather than during it.
        Platform.runLater(activeView::requestFocus);
    }
}
