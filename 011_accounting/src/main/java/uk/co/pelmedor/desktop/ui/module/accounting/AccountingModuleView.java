/*
 * Lays out the accounting module: the toolbar on top and one active view in the center, chosen by
 * updateActiveView from the module's state. The launch pad view serves the start page, and a
 * cached AccountSessionView serves the ACCOUNT_SESSION display; the previous view is hidden before
 * the new one is shown.
 */
package uk.co.pelmedor.desktop.ui.module.accounting;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.desktop.crmshell.CrmModuleView;
import uk.co.pelmedor.desktop.ui.module.accounting.account.AccountSessionView;
import uk.co.pelmedor.desktop.ui.module.accounting.launchpad.AccountingLaunchPadView;

public class AccountingModuleView extends CrmModuleView<AccountingModule> {

    private Node activeView;

    private final Provider<AccountingLaunchPadView> launchPadViewProvider;
    private final Provider<AccountSessionView> accountSessionViewProvider;
    private AccountSessionView accountSessionView;

    /******************************************************************
     *
     * Constructor
     *
     ******************************************************************/

    @Inject public AccountingModuleView(
            AccountingModule module,
            AccountingToolBar toolBar,
            Provider<AccountingLaunchPadView> launchPadViewProvider,
            Provider<AccountSessionView> accountSessionViewProvider) {
        super(module);
        this.launchPadViewProvider = launchPadViewProvider;
        this.accountSessionViewProvider = accountSessionViewProvider;

        setTop(toolBar);

        updateActiveView("initial update from constructor");
    }

    @Override protected void refreshStartPage() {
        super.refreshStartPage();
        // After the base refresh, the launch pad's controller is refreshed too, so the start page
        // shows current data.
        launchPadViewProvider.get().getController().refresh();
    }

    @Override protected void updateActiveView(String reason) {
        super.updateActiveView(reason);
        if (activeView != null) {
            // Unmanaged and invisible, the old view takes no space in layout and is not drawn.
            activeView.setManaged(false);
            activeView.setVisible(false);
        }

        if (isShowStartPage()) {

            activeView = launchPadViewProvider.get().getView();

        } else if (getDisplay() != null) {

            // Any other display value, such as UNKNOWN_SESSION, leaves activeView as it was.
            switch (getDisplay()) {

                case AccountingModule.ACCOUNT_SESSION -> {
                    // Created once on first use and reused on every later switch to an account
                    // session.
                    if (this.accountSessionView == null) {
                        accountSessionView = accountSessionViewProvider.get();
                    }
                    activeView = accountSessionView;
                }

            }
        }

        if (!getChildren().contains(activeView)) {
            // A JavaFX node has a single parent, so a view still held by another Pane is taken out
            // of it before it becomes the center.
            if (activeView.getParent() != null) {
                Parent parent = activeView.getParent();
                if (parent instanceof Pane pane) {
                    pane.getChildren().remove(activeView);
                }
            }
            setCenter(activeView);
            StackPane.setAlignment(activeView, Pos.TOP_CENTER);
        }

        activeView.setManaged(true);
        activeView.setVisible(true);

        // Deferred to a later pulse; the lambda reads the activeView field when it runs, so focus
        // goes to whichever view is active then.
        Platform.runLater(() -> activeView.requestFocus());
    }
}
