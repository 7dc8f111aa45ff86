/*
 * Shows the customer module with a toolbar on top and, in the centre, either the customer search
 * view or the customer session view, chosen by isShowStartPage each time updateActiveView runs.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import javafx.application.Platform;
import javafx.scene.Node;

import uk.co.pelmedor.desktop.crmshell.CrmModuleView;
import uk.co.pelmedor.desktop.ui.module.customer.CustomerManagementModule;
import uk.co.pelmedor.desktop.ui.module.customer.view.search.CustomerSearchView;
import uk.co.pelmedor.desktop.ui.module.customer.view.toolbar.CustomerToolBar;

public class CustomerManagementModuleView extends CrmModuleView<CustomerManagementModule> {

  private final Provider<CustomerSearchView> searchViewProvider;
  private final Provider<CustomerSessionView> sessionViewProvider;

  /**
   * The node last placed in the centre; the deferred focus request reads it.
   */
  private Node activeView;

  @Inject
  public CustomerManagementModuleView(CustomerManagementModule module, CustomerToolBar toolBar,
                                      Provider<CustomerSearchView> searchViewProvider,
                                      Provider<CustomerSessionView> sessionViewProvider) {
    super(module);

    this.searchViewProvider = searchViewProvider;
    this.sessionViewProvider = sessionViewProvider;

    setTop(toolBar);

    // Called here so the centre is filled as soon as the view is built, not only on a later
    // change.
    updateActiveView("initial update from constructor");
  }

  @Override
  protected void updateActiveView(String reason) {
    super.updateActiveView(reason);

    // Both candidate views are removed first, so the chosen one is never left among the children
    // twice.
    getChildren().removeAll(sessionViewProvider.get(), searchViewProvider.get());

    if (isShowStartPage()) {
      activeView = searchViewProvider.get();
    } else {
      activeView = sessionViewProvider.get();
    }
    setCenter(activeView);
    // runLater defers focus until after the current pass; it reads activeView when it runs, so
    // after two quick switches both requests focus the latest view.
    Platform.runLater(() -> activeView.requestFocus());
  }
}
